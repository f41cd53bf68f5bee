/*
 * Contract shared by every scan here: query() returns the matched files as a list.
 */
package media;

import file.info.FileInfo;

import java.util.List;

public interface Query {
	List<FileInfo> query();
}
