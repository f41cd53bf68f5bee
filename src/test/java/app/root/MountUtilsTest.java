package app.root;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import org.junit.After;
import org.junit.Test;

import java.io.FileNotFoundException;

/**
 * Remounting through the root shell. `su` is the host's: here this machine's shell stands in for
 * it (the "rootshell.su" property); it has no /data/local to copy the mount table into, as a
 * device has. A missing `su` is a device without root.
 */
public class MountUtilsTest {

    @After
    public void tearDown() {
        System.clearProperty("rootshell.su");
    }

    @Test
    public void remountFollowsTheRootShellAndFailsWithoutAMountTable() throws Exception {
        System.setProperty("rootshell.su", "/bin/sh");
        try {
            MountUtils.readMounts();
            fail("read a mount table");
        } catch (FileNotFoundException expected) {
            // The shell ran the copy; the copied table is not there to read.
        }
        assertFalse(MountUtils.remountIfNeeded("/system/app/", "RW"));
    }

    @Test
    public void withoutSuThereIsNoRemount() {
        System.setProperty("rootshell.su", "/nonexistent/su");
        assertFalse(MountUtils.remountIfNeeded("/system", "rw"));
    }
}
