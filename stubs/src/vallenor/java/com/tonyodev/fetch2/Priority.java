package com.tonyodev.fetch2;

/**
 * Stand-in for Fetch2's request priority, which no registry serves: queued requests start highest priority
 * first, in order of enqueueing within one priority.
 */
public enum Priority {
    LOW, NORMAL, HIGH
}
