/*
 * Enum of share access flags, each a single bit (1, 2, 4) returned by getValue; ALL is a read-only
 * set of all three, whose bits OR together to 0x7.
 */
package smb2;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

import util.bitflags.BitValued;

/**
 * Share access flags.
 */
public enum ShareAccess implements BitValued<ShareAccess> {

	FILE_SHARE_READ(0x00000001L),
	FILE_SHARE_WRITE(0x00000002L),
	FILE_SHARE_DELETE(0x00000004L),

	;

	public static final Set<ShareAccess> ALL = Collections.unmodifiableSet(EnumSet.allOf(ShareAccess.class));

	public long value;

	private ShareAccess(long value) {
		this.value = value;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public long getValue() {
		return value;
	}

}
