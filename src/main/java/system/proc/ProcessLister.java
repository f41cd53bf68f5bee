/*
 * Builds a ProcessInfo for each numeric directory in /proc, in listing order. Entries that are not
 * process ids, or whose details cannot be read, are skipped without notice.
 */
package system.proc;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import process.ProcessInfo;

public class ProcessLister {
	private static final String PROCFS = "/proc";
	public static List<ProcessInfo> listProcesses() {
		List<ProcessInfo> result = new ArrayList<>();
		File procDir = new File(PROCFS);
		for (File file : procDir.listFiles()) {
			if (file.isDirectory()) {
				try {
					int pid = Integer.parseInt(file.getName());
					result.add(new ProcessInfo(pid));
				} catch (NumberFormatException | IOException | ProcessInfo.ReadException e) {
					// not a process directory, or its info could not be read
				}
			}
		}
		return result;
	}
}
