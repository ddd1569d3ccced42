// Stand-in for Bukkit's org.bukkit.ChatColor: only stripColor, which the plug-in and the host call.
package org.bukkit;

import java.util.regex.Pattern;

public enum ChatColor {
    ;
    private static final Pattern CODE = Pattern.compile("(?i)\u00a7[0-9A-FK-ORX]");

    public static String stripColor(String text) {
        return text == null ? null : CODE.matcher(text).replaceAll("");
    }
}
