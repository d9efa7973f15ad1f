package com.tonyodev.fetch2;

/**
 * Stand-in for Fetch2's download status, which no registry serves (Fetch2 is only on JitPack). The value is what
 * the app stores in its DownloadItem table; 0 (NONE) is a row that Fetch never took.
 */
public enum Status {
    NONE(0), QUEUED(1), DOWNLOADING(2), PAUSED(3), COMPLETED(4), CANCELLED(5), FAILED(6), REMOVED(7), DELETED(8),
    ADDED(9);

    private final int value;

    Status(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** The status stored as {@code value}; NONE for a value no status has. */
    public static Status valueOf(int value) {
        for (Status status : values())
            if (status.value == value)
                return status;
        return NONE;
    }
}
