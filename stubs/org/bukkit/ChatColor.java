/* Stand-in for the Bukkit API (stubs/): not the real server API; only what the plugin calls. */
package org.bukkit;

public final class ChatColor {
    private static final String CODES = "0123456789AaBbCcDdEeFfKkLlMmNnOoRr";

    public static String translateAlternateColorCodes(char altColorChar, String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length - 1; i++) {
            if (chars[i] == altColorChar && CODES.indexOf(chars[i + 1]) >= 0) {
                chars[i] = '\u00a7';
            }
        }
        return new String(chars);
    }

    /** What the console and the players' lines print: the text without its colour and format codes. */
    public static String stripColor(String text) {
        return text.replaceAll("\u00a7[" + CODES + "]", "");
    }
}
