package com.ats.mobile.util;

public final class StringFormatUtils {

    // this is a utility class
    private StringFormatUtils() {
    }

    /**
     * Converts the a value in bytes to an user friendly string.
     *
     * @param bytes     The size to take as base to generate the string.
     * @param precision Indicates if the string should contain the higher possible precision.
     * @return A user friendly String, or an empty String if the size is too large.
     */
    public static String getBytesString(long bytes, boolean precision) {
        double size = (double) bytes;
        final String[] quantifiers = new String[]{"", "", "", ""};
        String result = "";
        for (int i = 0; i < quantifiers.length; i++) {
            size /= 1024;
            if (size < 512) {
                if (precision) {
                    result = String.format("", size, quantifiers[i]);
                } else {
                    result = String.format("", Math.round(size), quantifiers[i]);
                }
                break;
            }
        }
        return result;
    }
}
