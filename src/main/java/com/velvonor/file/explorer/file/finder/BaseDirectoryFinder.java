/*
 * Base for directory finders, holding the column list their directory queries request.
 */
package com.velvonor.file.explorer.file.finder;

public abstract class BaseDirectoryFinder implements FileFinder {

    public static final String[] DIR_PROJECTION = new String[]{"path", "lastModified", "name", "isHide", "inHidePath", "inNoMediaPath"};

}
