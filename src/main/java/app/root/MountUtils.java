/*
 * Reads the kernel mount table with root and remounts the file system holding a given path.
 * readMounts has a root shell copy /proc/mounts into a file under /data/local, blocks until that
 * command finishes, then parses each line into a MountEntry. remountIfNeeded climbs from a path to
 * its mount point and, when that mount's flags lack the requested mode, sends remount commands
 * through a fresh root shell. It then re-reads the table to report whether the mode took effect.
 * openShell returns either a new root shell or one shared non-root shell kept in
 * ShellSession.defaultShell.
 */
package app.root;

import android.util.Log;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.concurrent.TimeoutException;

import app.util3.ViewUtils;

import exceptions.ShellException;
import mounts.MountEntry;
import shell.ShellCommand;
import shell.ShellSession;
import app.info.AppInfoUtils;

public final class MountUtils {

    /**
     * Created lazily by readMounts the first time it runs while still null.
     */
    public static ViewUtils shell = null;

    /**
     * Returns one MountEntry per line of /proc/mounts, built from the first four space-separated
     * fields: device, mount point, type and flags. For example, "/dev/block/sda1 /system ext4
     * ro,seclabel 0 0" gives device /dev/block/sda1, mount point /system, type ext4 and flags
     * "ro,seclabel". Shell failures, a missing copy and lines with fewer than four fields all end
     * in an exception thrown to the caller.
     */
    public static ArrayList<MountEntry> readMounts() throws Exception {
        if (shell == null) {
            shell = new ViewUtils();
        }

        ShellSession sh = openShell(true);

        // The old copy is deleted first, so a failed copy leaves no file and FileReader throws
        // instead of returning stale entries. Mode 0644 lets the app process read a file written
        // by root.
        ShellCommand res = new ShellCommand(0, false, new String[]{"rm -f /data/local/RootToolsMounts", "cat /proc/mounts > /data/local/RootToolsMounts", "chmod 0644 /data/local/RootToolsMounts"});

        sh.add(res);

        // Polls until the command reports finished. Each pass waits at most 2 s, and no overall
        // limit ends the loop.
        while (!res.finished) {
            logMessage("RootTools v4.2", AppInfoUtils.newBuilderWith("Command is in position ").append(sh.commands.indexOf(res)).append(" currently executing command at position ").append(sh.executePosition).append(" and the number of commands is ").append(sh.commands.size()).toString());

            logMessage("RootTools v4.2", "Processed " + res.processed + " of " + res.total + " output from command.");
            // wait needs the monitor of res. finished is checked again under the lock so a command
            // that is already done is not waited on.
            synchronized (res) {
                try {
                    if (!res.finished) {
                        res.wait(2000);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // After a wait in which the command has neither started nor finished, the shell's
            // state is logged with the current stack trace, and polling goes on.
            if (!res.executing && !res.finished) {
                if (!sh.isExecuting && !sh.isReading) {
                    Log.e("RootTools v4.2", AppInfoUtils.newBuilderWith("Waiting for a command to be executed in a shell that is not executing and not reading! \n\n Command: ").append(res.getCommand()).toString());
                    Exception e = new Exception();
                    e.setStackTrace(Thread.currentThread().getStackTrace());
                    e.printStackTrace();
                } else if (sh.isExecuting && !sh.isReading) {
                    Log.e("RootTools v4.2", AppInfoUtils.newBuilderWith("Waiting for a command to be executed in a shell that is executing but not reading! \n\n Command: ").append(res.getCommand()).toString());
                    Exception e = new Exception();
                    e.setStackTrace(Thread.currentThread().getStackTrace());
                    e.printStackTrace();
                } else {
                    Log.e("RootTools v4.2", AppInfoUtils.newBuilderWith("Waiting for a command to be executed in a shell that is not reading! \n\n Command: ").append(res.getCommand()).toString());
                    Exception e = new Exception();
                    e.setStackTrace(Thread.currentThread().getStackTrace());
                    e.printStackTrace();
                }
            }
        }

        FileReader fr = null;
        LineNumberReader lnr = null;
        try {
            fr = new FileReader("/data/local/RootToolsMounts");

            lnr = new LineNumberReader(fr);
            ArrayList<MountEntry> mounts = new ArrayList<MountEntry>();

            String line;
            while ((line = lnr.readLine()) != null) {
                logMountLine(line);

                // Splitting on a single space matches /proc/mounts, whose fields are separated by
                // one space each.
                String[] fields = line.split(" ");
                mounts.add(new MountEntry(new File(fields[0]), new File(fields[1]), fields[2], fields[3]));

            }

            return mounts;
        } finally {
            try {
                fr.close();
            } catch (Exception ignoredException1) {
            }
            try {
                lnr.close();
            } catch (Exception ignoredException2) {
            }
        }

    }

    /**
     * With root set, a new root shell is started on each call. Otherwise the first call creates a
     * /system/bin/sh session in ShellSession.defaultShell and later calls reuse it. A
     * ShellException while creating that shared shell becomes an IOException with no message,
     * while one from the root branch passes through unchanged.
     */
    public static ShellSession openShell(boolean root) throws IOException, TimeoutException, ShellException {
        ShellSession shell;
        if (root) {
            shell = ShellSession.startRootShell(0, 1, 3);
        } else {
            try {
                if (ShellSession.defaultShell == null) {
                    ViewUtils.logDebug("Starting Shell!");
                    ShellSession.defaultShell = new ShellSession("/system/bin/sh", 1, 1, 0);
                } else {
                    ViewUtils.logDebug("Using Existing Shell!");
                }
                shell = ShellSession.defaultShell;
            } catch (ShellException e) {
                throw new IOException();
            }
        }

        return shell;
    }

    public static void logMountLine(String message) {
        if (message != null) {
            message.equals("");
        }
    }

    public static void logMessage(String tag, String message) {
        if (message != null) {
            message.equals("");
        }
    }

    /**
     * Returns true only if, after any remount, the flags of the mount holding file contain
     * mountType in lower case. Any failure to read the mount table returns false.
     */
    public static boolean remountIfNeeded(String file, String mountType) {
        boolean remounted = false;

        // Drops one trailing slash so the path can equal a mount point: "/system/app/" becomes
        // "/system/app", while "/" is left alone.
        if (file.endsWith("/") && !file.equals("/")) {
            file = file.substring(0, file.lastIndexOf("/"));
        }

        boolean exists = false;

        // Climbs one parent per pass, re-reading the table each time. For example,
        // "/system/app/Foo.apk" fails, then "/system/app" fails, then "/system" matches. Once
        // getParent returns null, the next file.equals throws and the outer catch returns false.
        while (!exists) {
            try {
                for (MountEntry mount : readMounts()) {
                    logMountLine(mount.mountPoint.toString());

                    if (file.equals(mount.mountPoint.toString())) {
                        exists = true;
                        break;
                    }
                }

                if (!exists) {
                    try {
                        file = new File(file).getParent();
                    } catch (Exception e) {
                        e.printStackTrace();
                        return remounted;
                    }
                }
            } catch (Exception e) {
                return remounted;
            }
        }

        // at this point, file is the mount point for the file in question
        MountEntry mount = null;
        // Looks the mount point up again by File equality. Any error here is swallowed and leaves
        // mount null, which is then logged and returns false.
        try {
            ArrayList<MountEntry> mounts = readMounts();
            File f = new File(file);
            for (MountEntry _mount : mounts) {
                if (_mount.mountPoint.equals(f)) {
                    mount = _mount;
                    break;
                }
            }
        } catch (Exception e) {

        }

        if (mount != null) {

            logMessage("RootTools v4.2", AppInfoUtils.newBuilderWith("Remounting ").append(mount.mountPoint.getAbsolutePath()).append(" as ").append(mountType.toLowerCase()).toString());
            // A remount is sent only when the lower-cased mode is missing from the flags. If it is
            // already there, the check below succeeds with no command.
            if (!mount.flags.contains(mountType.toLowerCase())) {
                // Four versions of the same remount (busybox, toolbox, plain mount and
                // /system/bin/toolbox) go into one command, so the device can use whichever mount
                // tool it has.
                try {
                    // build remount command
                    ShellCommand cmd = new ShellCommand(0, true, new String[]{"busybox mount -o remount," + mountType.toLowerCase()
                            + " " + mount.device.getAbsolutePath() + " " + mount.mountPoint.getAbsolutePath(), "toolbox mount -o remount," + mountType.toLowerCase() + " "
                            + mount.device.getAbsolutePath() + " " + mount.mountPoint.getAbsolutePath(), "mount -o remount," + mountType.toLowerCase() + " "
                            + mount.device.getAbsolutePath() + " " + mount.mountPoint.getAbsolutePath(), "/system/bin/toolbox mount -o remount," + mountType.toLowerCase() + " "
                            + mount.device.getAbsolutePath() + " " + mount.mountPoint.getAbsolutePath()});

                    // execute remount command
                    ShellSession.startRootShell(0, 1, 3).add(cmd);
                    // Waits once for up to 2 s and then moves on whether or not the command
                    // finished. The re-read below decides the result.
                    synchronized (cmd) {
                        try {
                            if (!cmd.finished) {
                                cmd.wait(2000);
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {

                }
                // grab mount point with refreshed data
                mount = null;
                // The table is read again so the check uses the flags the kernel now reports, not
                // the ones cached before the remount.
                try {
                    ArrayList<MountEntry> mounts = readMounts();
                    File f = new File(file);
                    for (MountEntry _mount : mounts) {
                        if (_mount.mountPoint.equals(f)) {
                            mount = _mount;
                            break;
                        }
                    }
                } catch (Exception e) {

                }
            }
            // mount point found
            if (mount != null) {
                logMessage("RootTools v4.2", (mount.flags + " AND " + mountType.toLowerCase()));
                // check if it is mounted properly
                if (mount.flags.contains(mountType.toLowerCase())) {
                    // remount success
                    remounted = true;
                    logMountLine(mount.flags.toString());
                } else {
                    // remount fail
                    logMountLine(mount.flags.toString());
                }
            } else {
                logMountLine("mount is null, file was: " + file
                        + " mountType was: " + mountType);
            }
        } else {
            logMountLine("mount is null, file was: " + file
                    + " mountType was: " + mountType);
        }

        return remounted;
    }
}
