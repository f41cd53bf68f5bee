/*
 * Immutable record of a name with start and end values.
 */
package app.model;

public class FileRecord {
	public final long start;
	public final long end;
	public final String name;
	public FileRecord(long start, long end, String name) {
		this.start = start;
		this.end=end;
		this.name=name;
	}
}
