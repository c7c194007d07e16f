/*
 * Left-pads text to a fixed width with a chosen fill character.
 */
package com.talmetia.sga_qr.utils;

public class StringUtils {

    public static String padLeft(String input, int length, char padding) {
        // Pads with spaces, then swaps them for padding, e.g. ("42", 5, '0') gives "00042".
        return String.format("%" + length + "s", input).replace(' ', padding);
    }
}
