package events;

/**
 * Events of the scan screens that other screens observe through eventbus.ScanUtils.
 */
public enum ScanState {
    /** A storage analysis has finished. */
    STORAGE_SCAN,
    /** A junk clean has finished. */
    RESULT_UPDATE
}
