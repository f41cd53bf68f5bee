package spnego;

import oid.ObjectIdentifier;

/**
 * Useful SPNEGO OID Constants
 */
public class SpnegoConstants {

    /**
     * OID that identifies the SPNEGO mechanism.
     */
    public static final ObjectIdentifier SPNEGO_OID = new ObjectIdentifier("1.3.6.1.5.5.2"); // SPNEGO

}
