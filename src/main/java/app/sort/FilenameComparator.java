/*
 * Orders file names so that those starting with a letter or digit come before all others, and
 * compares names within each group with the default-locale Collator.
 */
package app.sort;

import java.text.Collator;
import java.util.Comparator;

public class FilenameComparator implements Comparator<String> {

    public final Collator collator;

    public FilenameComparator() {
        // Collator.getInstance uses the default locale at construction time.
        collator = Collator.getInstance();
    }

    @Override
    public int compare(String a, String b) {
        // 检查文件名是否以字母或数字开头
        boolean aStartsWithLetter = a.length() > 0 && Character.isLetterOrDigit(a.codePointAt(0));
        boolean bStartsWithLetter = b.length() > 0 && Character.isLetterOrDigit(b.codePointAt(0));

        // 以字母或数字开头的文件名排在前面，其余情况使用 Collator 进行比较
        if (aStartsWithLetter && !bStartsWithLetter) {
            // Example: a.txt against .hidden gives -1, and an empty name counts as not starting
            // with a letter, so it sorts after b.
            return -1;
        } else if (!aStartsWithLetter && bStartsWithLetter) {
            return 1;
        } else {
            return collator.compare(a, b);
        }
    }
}
