/*
 * Static text helpers that turn configuration strings into coloured legacy text and Adventure
 * components, optionally expanding PlaceholderAPI placeholders for a player first.
 */
package jn.willfrydev;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.clip.placeholderapi.PlaceholderAPI;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class Utils {

    public static String color(String text) {
        if (text == null) return "";
        // Both "&#RRGGBB" and bare "#RRGGBB" six-digit hex codes match. For example, "&#FF0000Hi
        // &aok" gets the FF0000 hex colour before "Hi", and "&a" becomes a section-sign code in
        // the final step.
        Pattern pattern = Pattern.compile("&#[a-fA-F0-9]{6}|#[a-fA-F0-9]{6}");
        Matcher matcher = pattern.matcher(text);
        StringBuilder result = new StringBuilder();
        while (matcher.find()) {
            String hexCode = matcher.group();
            String replacement = hexCode.replace("&", "");
            // Each match is replaced where it stands, so a bare code is never rewritten inside an
            // "&"-prefixed one.
            matcher.appendReplacement(result, ChatColor.of(replacement).toString());
        }
        text = matcher.appendTail(result).toString();
        return ChatColor.translateAlternateColorCodes('&', text);
    }


    public static String colorPapi(Player player, String text) {
        if (text == null) return "";
        // Placeholders are expanded only when a player is given and PlaceholderAPI is loaded;
        // otherwise the text is just coloured.
        if (player != null && Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null) {
            text = PlaceholderAPI.setPlaceholders(player, text);
        }
        return color(text);
    }


    public static Component format(String text) {
        return buildComponent(color(text));
    }


    public static Component formatPapi(Player player, String text) {
        return buildComponent(colorPapi(player, text));
    }


    private static Component buildComponent(String coloredText) {
        // The text is already section-coded by color, so it is parsed as legacy text, and
        // MiniMessage is used only if that parsing throws.
        try {
            return LegacyComponentSerializer.legacySection().deserialize(coloredText);
        } catch (Exception e) {
            return MiniMessage.miniMessage().deserialize(coloredText);
        }
    }


    public static void sendActionBar(Player player, String text) {
        // Null or empty text sends nothing.
        if (text == null || text.isEmpty()) return;


        player.sendActionBar(formatPapi(player, text));
    }
}
