/*
 * Exception carrying a raw NT status code. getMessage prints the matching NtStatus name, the code
 * as eight hex digits, then the message, and uses STATUS_OTHER when no constant matches.
 */
package smb2;

import errors.ExceptionMappers;
import ntstatus.NtStatus;
import util.bitflags.BitValued;

public class NtStatusException extends ExceptionMappers {

    public long status;

    public NtStatusException(long status, Smb2Response resp, String message, Throwable cause) {
        super(message, cause);
        this.status = status;
    }

    @Override
    public String getMessage() {
        NtStatus ntStatus = BitValued.BitFlags.findByValue(status, NtStatus.class, NtStatus.STATUS_OTHER);
        return String.format("%s (0x%08x): %s", ntStatus.name(), status, super.getMessage());
    }
    
    public NtStatusException(Smb2Header resp, String message) {
        super(message);
        this.status = resp.status;
    }

}
