package com.velvonor.file.explorer.file.finder;

import java.util.ArrayList;

/** One query of the file index; each call returns a new list of file.info.FileInfo. */
public interface FileFinder {
    ArrayList find();
}
