/*
 * Models one entry of a remote listing: a path and name, plus permissions, size, modification
 * time, and a type that is 0 for directories and symlinks or 1 for files. An entry is built from a
 * path, from a parent path and a name, or from a listing line under a parent; every path goes
 * through normalizePath.
 */
package remote.listing;

import util.FileUtils;

import java.io.File;
import java.text.SimpleDateFormat;

public class RemoteFile {

	public String name = "", permissions = "", path;

	public long size, modified;

	public String[] tokens;

	public int type;

	public boolean valid = true;

	/**
	 * Collapses each run of '/' into one File.separatorChar and drops a trailing separator unless
	 * it is the only character left. For example, "a//b/" becomes "a/b" and "//" becomes a single
	 * separator; the input is returned as is when nothing was removed.
	 */
	public static String normalizePath(String path)
	{
		char[] chars = path.toCharArray();

		int incCount = 0;

		boolean counterActive = false;

		for (int a = 0, b = chars.length; a < b; a++)
		{
			char c = chars[a];

			if (c == '/')
			{
				if (counterActive)
				{
					continue;
				}

				counterActive = true;

				chars[incCount] = File.separatorChar;
			}
			else
			{
				counterActive = false;

				chars[incCount] = c;
			}

			incCount++;
		}

		if (counterActive && incCount > 1)
		{
			incCount--;
		}

		if (incCount != chars.length)
		{
			return new String(chars, 0, incCount);
		}

		return path;
	}
	
	public String getParentPath()
	{
		int currentLength = this.path.length();
		
		int offset = File.separatorChar == '\\' && currentLength > 2 && this.path.charAt(1) == ':' ? 2 : 0;
		
		int currentSlash = this.path.lastIndexOf(File.separatorChar);
		
		if (currentSlash == -1 && offset > 0)
		{
			currentSlash = 2;
		}
		
		// A path with no separator, or one that ends in a separator, has no parent and yields
		// null. A root parent keeps its separator, so "/a" gives "/" while "/a/b" gives "/a".
		if (currentSlash == -1 || this.path.charAt(currentLength - 1) == File.separatorChar)
		{
			return null;
		}
		
		if (this.path.indexOf(File.separatorChar) != currentSlash || this.path.charAt(offset) != File.separatorChar)
		{
			return this.path.substring(0, currentSlash);
		}
		
		return this.path.substring(0, currentSlash + 1);
		
	}
	
	public boolean isDirectory()
	{
		return this.type == 0;
	}

	public RemoteFile(String path)
	{
		this.path = normalizePath(path);
		this.name = FileUtils.getNameFromPath(path);
	}

	public RemoteFile(String path, String name)
	{
		this.name = name;
		this.path = normalizePath(path + File.separator + this.name);
	}

	public RemoteFile(RemoteFile parent, String line)
	{
		// Splits a long listing line on whitespace; fewer than four tokens marks the entry invalid
		// and leaves path null. Counting from the end, "-rw-r--r-- 1 u g 1024 D T a.txt" gives
		// size 1024, date "D T" and name a.txt; a symlink's name is the third-last token.
		this.tokens = line.trim().split("\\s+");
		
		int maxLength = this.tokens.length;

		int maxLess = maxLength - 1; 
		
		if (this.tokens.length > 3)
		{
			this.permissions = this.tokens[0];

			boolean directory = this.permissions.startsWith("d");
			
			boolean symlink = this.permissions.startsWith("l");
			
			String modifiedStr;
			
			if (directory)
			{
				this.name = this.tokens[maxLess];

				this.type = 0;

				modifiedStr = this.tokens[maxLength - 3] + " " + this.tokens[maxLess - 1];
			}
			else if (symlink)
			{
				this.name = this.tokens[maxLength - 3];

				this.type = 0;

				modifiedStr = this.tokens[maxLength - 5] + " " + this.tokens[maxLength - 4];
			}
			else
			{
				this.name = this.tokens[maxLess];
				
				this.type = 1;

				this.size = Long.valueOf(this.tokens[maxLength - 4]);

				modifiedStr = this.tokens[maxLength - 3] + " " + this.tokens[maxLess - 1];
			}

			SimpleDateFormat format = RemoteDates.FORMAT;

			long parsedDate = 0;

			try
			{
				parsedDate = format.parse(modifiedStr).getTime();
			}
			catch (Exception e)
			{
				// An unparsable date is only logged, which leaves modified at 0.
				e.printStackTrace();
			}
			this.modified = parsedDate;

			this.path = normalizePath(parent.path + File.separator + this.name);
		}
		else this.valid = false;
	}
}
