/*
 * Serves three libraries (documents, downloads and archives) to the parent library provider, which
 * looks them up by root id and asks findFiles for their files. Downloads are read from the
 * Download folder on external storage. Documents and archives come from finders that run only
 * after awaitIndex returns. The documents library can also be opened as a single category, such as
 * PDF only; buildSelection turns a category id into the matching where clause over the same MIME
 * type lists.
 */
package com.velvonor.file.explorer.provider;

import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.velvonor.file.explorer.R;
import com.velvonor.file.explorer.file.finder.ArchiveFinder;
import com.velvonor.file.explorer.file.finder.DocumentsFinder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import file.info.FileInfo;

/**
 * The documents, downloads and archives libraries (authority
 * com.velvonor.file.explorer.nonmedia.documents). Documents and archives come from the file index;
 * downloads are the primary storage's Download folder.
 */
public class NonMediaDocumentsProvider extends LibraryDocumentsProvider {
    public static final String AUTHORITY = "com.velvonor.file.explorer.nonmedia.documents";

    /**
     * The per-category arrays are declared before DOCUMENT_MIME_TYPES, and that before LIBRARIES,
     * because static fields initialize in order; moving one below its user would hand concat or
     * TextUtils.join a null.
     */
    private static final String[] TEXT_MIME_TYPES = {"text/plain"};
    private static final String[] PDF_MIME_TYPES = {"application/pdf"};
    private static final String[] WORD_MIME_TYPES = {"application/msword",
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document"};
    private static final String[] EXCEL_MIME_TYPES = {"application/vnd.ms-excel",
            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"};
    private static final String[] POWERPOINT_MIME_TYPES = {"application/vnd.ms-powerpoint",
            "application/vnd.openxmlformats-officedocument.presentationml.presentation"};
    private static final String[] EBOOK_MIME_TYPES = {"application/epub+zip"};
    private static final String[] OTHER_MIME_TYPES = {"application/rtf", "text/rtf",
            "application/vnd.oasis.opendocument.text", "application/vnd.oasis.opendocument.spreadsheet",
            "application/vnd.oasis.opendocument.presentation"};
    /** Every type the documents library lists. */
    public static final String[] DOCUMENT_MIME_TYPES = concat(TEXT_MIME_TYPES, PDF_MIME_TYPES, WORD_MIME_TYPES,
            EXCEL_MIME_TYPES, POWERPOINT_MIME_TYPES, EBOOK_MIME_TYPES, OTHER_MIME_TYPES);

    /**
     * The documents library must stay at index 0, since findLibrary copies LIBRARIES[0] for every
     * category id.
     */
    private static final Library[] LIBRARIES = {
            new Library("document", "document_root", "document", R.string.fa_root_documents, R.drawable.bu_ic_doc_text,
                    TextUtils.join("\n", DOCUMENT_MIME_TYPES)),
            new Library("download", "download_root", "download", R.string.root_downloads, R.drawable.ic_root_folder, "*/*"),
            new Library("archive", "archive_root", "archive", R.string.root_archives, R.drawable.bu_ic_doc_archive,
                    "application/*"),
    };

    /**
     * Copies the arrays end to end in argument order, so DOCUMENT_MIME_TYPES holds all 14 types
     * grouped as text, PDF, Word, Excel, PowerPoint, ebook, other.
     */
    private static String[] concat(String[]... parts) {
        List<String> all = new ArrayList<>();
        for (String[] part : parts) Collections.addAll(all, part);
        return all.toArray(new String[0]);
    }

    /**
     * The where clause of a documents category ("document_root" for all documents, or document_txt,
     * _pdf, _doc, _xls, _ppt, _ebook, _other): on the file index's mimeType column when indexed, else on
     * the media store's. The types are constants, written into the clause.
     */
    public static String buildSelection(String documentType, boolean indexed) {
        // The default branch catches "document_root" and any unrecognised category, so an unknown
        // id selects all document types rather than none.
        String[] mimeTypes;
        switch (documentType) {
            case "document_txt":
                mimeTypes = TEXT_MIME_TYPES;
                break;
            case "document_pdf":
                mimeTypes = PDF_MIME_TYPES;
                break;
            case "document_doc":
                mimeTypes = WORD_MIME_TYPES;
                break;
            case "document_xls":
                mimeTypes = EXCEL_MIME_TYPES;
                break;
            case "document_ppt":
                mimeTypes = POWERPOINT_MIME_TYPES;
                break;
            case "document_ebook":
                mimeTypes = EBOOK_MIME_TYPES;
                break;
            case "document_other":
                mimeTypes = OTHER_MIME_TYPES;
                break;
            default:
                mimeTypes = DOCUMENT_MIME_TYPES;
        }
        // For example, ("document_pdf", true) gives mimeType IN ('application/pdf'), and
        // ("document_doc", false) gives mime_type IN
        // ('application/msword','application/vnd.openxmlformats-officedocument.wordprocessingml.document').
        String column = indexed ? "mimeType" : MediaStore.MediaColumns.MIME_TYPE;
        return column + " IN ('" + TextUtils.join("','", mimeTypes) + "')";
    }

    /**
     * A category of the documents library ("document_pdf", ... as its filters open them) lists like
     * the library, narrowed to its types.
     */
    @Override
    protected Library findLibrary(String documentId) {
        Library library = super.findLibrary(documentId);
        // Only ids the parent lookup does not know fall through to here, so the three root ids
        // keep their own libraries.
        if (library == null && documentId.startsWith("document_")) {
            Library documents = LIBRARIES[0];
            // Keeps the documents library's root, type, title, icon and types, but puts the
            // requested category id in the document id slot; findFiles later passes that id to
            // DocumentsFinder to narrow the list.
            library = new Library(documents.rootId, documentId, documents.type, documents.title, documents.icon,
                    documents.mimeTypes);
        }
        return library;
    }

    @Override
    public Library[] getLibraries() {
        return LIBRARIES;
    }

    @Override
    public List<FileInfo> findFiles(Library library) {
        // The Download folder is listed straight from disk through the inherited overload, so it
        // returns before awaitIndex and does not wait for indexing.
        if ("download".equals(library.rootId)) {
            return findFiles(library.type, new File(Environment.getExternalStorageDirectory(),
                    Environment.DIRECTORY_DOWNLOADS));
        }
        awaitIndex();
        // Any root other than download and archive, including each document category, goes to
        // DocumentsFinder with its document id.
        return "archive".equals(library.rootId) ? new ArchiveFinder().find()
                : new DocumentsFinder(library.documentId).find();
    }
}
