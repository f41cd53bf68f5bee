/*
 * FileSystemException with a formatted message; for example, where "settings" gives "User in
 * settings is invalid".
 */
package com.velvonor.file.explorer.reconstruction;


public final class UserInvalidException extends FileSystemException {
    public UserInvalidException(String where) {
        super("User in " + where + " is invalid");
    }
}
