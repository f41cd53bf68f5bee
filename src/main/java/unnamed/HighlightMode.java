/*
 * Chooses a syntax highlighting mode from a file name: each mode pairs a display name with the
 * lowercase extensions that select it, ALL holds every mode the search knows, and forFileName
 * scans ALL for the longest extension that the name ends with after a dot. EditorTab calls it with
 * the tab's title once the editor is ready, so a tab with no usable extension falls back to TEXT.
 */
package unnamed;

import java.util.Locale;

/**
 * A language the editor can highlight, with the file extensions that pick it. ALL lists them in
 * the order of the highlight dialog; TEXT is plain text.
 */
public final class HighlightMode {
    /**
     * The label of the mode; the lookup in forFileName ignores it and goes by extensions only.
     */
    public final String name;
    /**
     * Extensions without their leading dot and in lowercase, since forFileName adds the dot and
     * compares against the lowercased name; an uppercase entry here would never match. The same
     * extension may appear under more than one mode.
     */
    public final String[] extensions;

    /**
     * The varargs array becomes the extensions field as passed, so a mode built from an explicit
     * array shares that array with the caller.
     */
    public HighlightMode(String name, String... extensions) {
        this.name = name;
        this.extensions = extensions;
    }

    /**
     * TEXT is also an element of ALL, so a match on txt, text or log returns the same instance
     * that forFileName falls back to.
     */
    public static final HighlightMode TEXT = new HighlightMode("Text", "txt", "text", "log");

    /**
     * Order matters for ties: forFileName replaces its pick only on a strictly longer extension,
     * so when two modes share one, the earlier mode wins. jsx gives JavaScript rather than JSX,
     * asm gives Assembly x86 rather than MIPS, tex gives LaTeX rather than Tex, tpl gives
     * Handlebars rather than Smarty, and rhtml gives HTML (Ruby) rather than RHTML.
     */
    public static final HighlightMode[] ALL = {
            new HighlightMode("ABAP", "abap"), new HighlightMode("ABC", "abc"),
            new HighlightMode("ActionScript", "as"), new HighlightMode("ADA", "ada", "adb"),
            new HighlightMode("Apache Conf", "htaccess", "htgroups", "htpasswd"), new HighlightMode("Apex", "apex", "cls", "trigger", "tgr"),
            new HighlightMode("AsciiDoc", "asciidoc", "adoc"), new HighlightMode("Assembly x86", "asm", "a"),
            new HighlightMode("AutoHotkey", "ahk"), new HighlightMode("BatchFile", "bat", "cmd"),
            new HighlightMode("BibTeX", "bib"), new HighlightMode("C and C++", "cpp", "c", "cc", "cxx", "h", "hh", "hpp", "ino"),
            new HighlightMode("Clojure", "clj", "cljs"), new HighlightMode("Cobol", "cbl", "cob"),
            new HighlightMode("CoffeeScript", "coffee", "cf", "cson"), new HighlightMode("ColdFusion", "cfm"),
            new HighlightMode("Crystal", "cr"), new HighlightMode("C#", "cs"),
            new HighlightMode("CSS", "css"), new HighlightMode("D", "d", "di"),
            new HighlightMode("Dart", "dart"), new HighlightMode("Diff", "diff", "patch"),
            new HighlightMode("Django", "djt", "html.djt", "dj.html", "djhtml"), new HighlightMode("Dockerfile", "dockerfile"),
            new HighlightMode("Dot", "dot"), new HighlightMode("Drools", "drl"),
            new HighlightMode("Eiffel", "e", "ge"), new HighlightMode("EJS", "ejs"),
            new HighlightMode("Elixir", "ex", "exs"), new HighlightMode("Elm", "elm"),
            new HighlightMode("Erlang", "erl", "hrl"), new HighlightMode("Forth", "frt", "fs", "ldr", "fth", "4th"),
            new HighlightMode("Fortran", "f", "f90"), new HighlightMode("FSharp", "fsi", "fsx", "fsscript"),
            new HighlightMode("FSL", "fsl"), new HighlightMode("FreeMarker", "ftl"),
            new HighlightMode("Gcode", "gcode"), new HighlightMode("Gherkin", "feature"),
            new HighlightMode("Gitignore", "gitignore"), new HighlightMode("Glsl", "glsl", "frag", "vert"),
            new HighlightMode("Go", "go"), new HighlightMode("GraphQLSchema", "gql"),
            new HighlightMode("Groovy", "groovy"), new HighlightMode("HAML", "haml"),
            new HighlightMode("Handlebars", "hbs", "handlebars", "tpl", "mustache"), new HighlightMode("Haskell", "hs"),
            new HighlightMode("Haskell Cabal", "cabal"), new HighlightMode("haXe", "hx"),
            new HighlightMode("HTML", "html", "htm", "xhtml", "vue", "we", "wpy"), new HighlightMode("HTML (Elixir)", "eex", "html.eex"),
            new HighlightMode("HTML (Ruby)", "erb", "rhtml", "html.erb"), new HighlightMode("INI", "ini", "conf", "cfg", "prefs"),
            new HighlightMode("Io", "io"), new HighlightMode("Jade", "jade", "pug"),
            new HighlightMode("Java", "java"), new HighlightMode("JavaScript", "js", "jsm", "jsx", "cjs", "mjs"),
            new HighlightMode("JSON", "json"), new HighlightMode("JSON5", "json5"),
            new HighlightMode("JSONiq", "jq"), new HighlightMode("JSP", "jsp"),
            new HighlightMode("JSX", "jsx"), new HighlightMode("Julia", "jl"),
            new HighlightMode("Kotlin", "kt", "kts"), new HighlightMode("LaTeX", "tex", "latex", "ltx"),
            new HighlightMode("Latte", "latte"), new HighlightMode("LESS", "less"),
            new HighlightMode("Liquid", "liquid"), new HighlightMode("Lisp", "lisp"),
            new HighlightMode("LiveScript", "ls"), new HighlightMode("LSL", "lsl"),
            new HighlightMode("Lua", "lua"), new HighlightMode("LuaPage", "lp"),
            new HighlightMode("Lucene", "lucene"), new HighlightMode("Makefile", "make", "mk", "gnumakefile"),
            new HighlightMode("Markdown", "md", "markdown"), new HighlightMode("MATLAB", "matlab"),
            new HighlightMode("MediaWiki", "wiki", "mediawiki"), new HighlightMode("MEL", "mel"),
            new HighlightMode("MIPS", "s", "asm"), new HighlightMode("MySQL", "mysql"),
            new HighlightMode("Nginx", "nginx"), new HighlightMode("Nim", "nim"),
            new HighlightMode("Nix", "nix"), new HighlightMode("NSIS", "nsi", "nsh"),
            new HighlightMode("Nunjucks", "nunjucks", "nunjs", "nj", "njk"), new HighlightMode("Objective-C", "m", "mm"),
            new HighlightMode("OCaml", "ml", "mli"), new HighlightMode("Pascal", "pas", "p"),
            new HighlightMode("Perl", "pl", "pm"), new HighlightMode("pgSQL", "pgsql"),
            new HighlightMode("PHP", "php", "inc", "phtml", "shtml", "php3", "php4", "php5", "phps", "phpt", "aw", "ctp", "module"), new HighlightMode("PHP (Blade Template)", "blade.php"),
            new HighlightMode("Pig", "pig"), new HighlightMode("Powershell", "ps1"),
            new HighlightMode("Praat", "praat", "praatscript", "psc", "proc"), new HighlightMode("Prisma", "prisma"),
            new HighlightMode("Prolog", "plg", "prolog"), new HighlightMode("Properties", "properties"),
            new HighlightMode("Protobuf", "proto"), new HighlightMode("Puppet", "epp", "pp"),
            new HighlightMode("Python", "py"), new HighlightMode("QML", "qml"),
            new HighlightMode("R", "r"), new HighlightMode("Razor", "cshtml", "asp"),
            new HighlightMode("RDoc", "rd"), new HighlightMode("RHTML", "rhtml"),
            new HighlightMode("RST", "rst"), new HighlightMode("Ruby", "rb", "ru", "gemspec", "rake"),
            new HighlightMode("Rust", "rs"), new HighlightMode("SASS", "sass"),
            new HighlightMode("SCAD", "scad"), new HighlightMode("Scala", "scala", "sbt"),
            new HighlightMode("Scheme", "scm", "sm", "rkt", "oak", "scheme"), new HighlightMode("SCSS", "scss"),
            new HighlightMode("SH", "sh", "bash", "bashrc"), new HighlightMode("Slim", "slim", "skim"),
            new HighlightMode("Smarty", "smarty", "tpl"), new HighlightMode("Soy Template", "soy"),
            new HighlightMode("SQL", "sql"), new HighlightMode("SQLServer", "sqlserver"),
            new HighlightMode("Stylus", "styl", "stylus"), new HighlightMode("SVG", "svg"),
            new HighlightMode("Swift", "swift"), new HighlightMode("Tcl", "tcl"),
            new HighlightMode("Terraform", "tf", "tfvars", "terragrunt"), new HighlightMode("Tex", "tex"),
            TEXT, new HighlightMode("Textile", "textile"),
            new HighlightMode("Toml", "toml"), new HighlightMode("TSX", "tsx"),
            new HighlightMode("Twig", "twig", "swig"), new HighlightMode("Typescript", "ts", "typescript", "str"),
            new HighlightMode("Vala", "vala"), new HighlightMode("VBScript", "vbs", "vb"),
            new HighlightMode("Velocity", "vm"), new HighlightMode("Verilog", "v", "vh", "sv", "svh"),
            new HighlightMode("VHDL", "vhd", "vhdl"), new HighlightMode("Visualforce", "vfp", "component", "page"),
            new HighlightMode("XML", "xml", "rdf", "rss", "wsdl", "xslt", "atom", "mathml", "mml", "xul", "xbl", "xaml"), new HighlightMode("XQuery", "xq"),
            new HighlightMode("YAML", "yaml", "yml"),
    };

    /** The mode whose extensions include the file name's; plain text when none does. */
    public static HighlightMode forFileName(String fileName) {
        // This is the result for a null name, for a name with no matching extension, and for a
        // name with no dot, such as Makefile, which ends with none of the dotted suffixes.
        HighlightMode best = TEXT;
        // The length of the extension behind best; starting at 0 lets any first match win, since
        // every extension in ALL has at least one character.
        int bestLength = 0;
        if (fileName != null) {
            String lower = fileName.toLowerCase(Locale.ROOT);
            // Every extension of every mode is checked with no early exit, because a later, longer
            // extension can still beat an earlier match.
            for (HighlightMode mode : ALL) {
                for (String extension : mode.extensions) {
                    // Prepending the dot makes whole suffixes count: notes.txt matches txt, but
                    // context does not match text. A dotfile matches too: .gitignore ends with
                    // .gitignore and picks Gitignore.
                    if (extension.length() > bestLength && lower.endsWith("." + extension)) {
                        // The longest suffix wins: for view.blade.php, php (3 characters) first
                        // picks PHP, then blade.php (9 characters) replaces it with PHP (Blade
                        // Template).
                        best = mode;
                        bestLength = extension.length();
                    }
                }
            }
        }
        return best;
    }
}
