/*
 * Enum of share capability flags, each a distinct single bit from 0x8 to 0x80 returned by
 * getValue, so any combination fits in one mask.
 */
package smb2;

import util.bitflags.BitValued;

/**
 * Share capability flags.
 */
public enum ShareCapability implements BitValued<ShareCapability> {
	SMB2_SHARE_CAP_DFS(0x00000008L),
	SMB2_SHARE_CAP_CONTINUOUS_AVAILABILITY(0x00000010L),
	SMB2_SHARE_CAP_SCALEOUT(0x00000020L),
	SMB2_SHARE_CAP_CLUSTER(0x00000040L),
	SMB2_SHARE_CAP_ASYMMETRIC(0x00000080L),

	;

	public long value;

	private ShareCapability(long value) {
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
