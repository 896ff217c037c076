package net.zaltatro.app.util;

public class RegexUtil {

    public static boolean matchesRegex(String regex, String input) {
        // The whole input must match; null gives false.
        return input != null && input.matches(regex);
    }

    /**
     * Full MAC address, six hex pairs joined by ':' or '-'.
     */
    public static boolean isMacAddress(String mac) {
        // Separators may be mixed, so "aa:bb-cc:dd-ee:ff" passes.
        return matchesRegex("([0-9A-Fa-f]{2}[:-]){5}[0-9A-Fa-f]{2}", mac);
    }
}
