/*
 * Turns &-style color codes into section-sign formatted text, first expanding &# hex codes when
 * the server is at 1.16 or later. It can also strip that formatting again.
 */
package me.ug88.vanishX.utils;

import org.bukkit.ChatColor;

public final class ColorUtil {

    private ColorUtil() {}

    public static String colorize(String message) {
        // Null input gives an empty string, and stripColor inherits this through colorize.
        if (message == null) return "";

        // Hex runs are rewritten before the standard & pass, which then handles the remaining
        // single-character codes.
        if (VersionUtil.isAtLeast(1, 16)) {
            message = translateHexCodes(message);
        }

        return ChatColor.translateAlternateColorCodes('&', message);
    }

    private static String translateHexCodes(String message) {

        StringBuilder result = new StringBuilder();
        char[] chars = message.toCharArray();

        for (int i = 0; i < chars.length; i++) {

            // The match needs eight characters starting at i: the &, the #, and six more. For
            // example, &#ff0000Hi becomes §x§f§f§0§0§0§0Hi.
            if (chars[i] == '&'
                    && i + 7 < chars.length
                    && chars[i + 1] == '#') {

                StringBuilder hex = new StringBuilder("§x");

                for (int j = 2; j < 8; j++) {
                    hex.append('§').append(chars[i + j]);
                }

                result.append(hex);
                // Together with the loop's i++, this skips all eight consumed characters.
                i += 7;
            } else {
                result.append(chars[i]);
            }
        }

        return result.toString();
    }

    public static String stripColor(String message) {
        return ChatColor.stripColor(colorize(message));
    }
}
