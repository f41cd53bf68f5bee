package app.server;

import fi.iki.elonen.SimpleWebServer;

import java.io.File;
import java.io.FilenameFilter;

public class DirectoryOnlyFilter implements FilenameFilter {
	public DirectoryOnlyFilter(SimpleWebServer baseFileServer)
	{
	}
	
	@Override
	public boolean accept(File dir, String name) {
		// dir is the directory in which the file was found.
		// name is the name of the file.
		boolean isHidden = name.charAt(0) == '.';
		
		return (new File(dir,name)).isDirectory() && !isHidden;
	}

}
