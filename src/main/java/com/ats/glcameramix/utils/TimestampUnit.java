package com.ats.glcameramix.utils;

/**
 * Declaration order matters, because Timestamp treats a lower ordinal as the coarser unit.
 */
public enum TimestampUnit {
    MS, // milliseconds
    US, // microseconds
    NANO; // nanoseconds
}
