// Stand-in for Bukkit's org.bukkit.command.ConsoleCommandSender: prints and keeps what it is sent.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;

/**
 * A class here; in Bukkit, ConsoleCommandSender is an interface.
 */
public class ConsoleCommandSender implements CommandSender {
    public final List<String> received = new ArrayList<>();

    public String getName() { return "CONSOLE"; }
    public boolean hasPermission(String permission) { return true; }

    public void sendMessage(String message) {
        received.add(ChatColor.stripColor(message));
        System.out.println("CONSOLE: " + ChatColor.stripColor(message));
    }
}
