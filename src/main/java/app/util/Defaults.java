package app.util;

import app.fileutil.PermissionList;

public class Defaults {

    /**
     * Assigned in the static block, so it is not a compile-time constant and reading it
     * initializes this class.
     */
    public static final int DEFAULT_VALUE;

    static {
        DEFAULT_VALUE = 0;
        // reading the field makes sure PermissionList is initialized
        String[] permissions = PermissionList.permissions;
    }
}
