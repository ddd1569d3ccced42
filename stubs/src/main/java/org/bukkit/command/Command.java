// Stand-in for Bukkit's org.bukkit.command.Command: the usage line from plugin.yml.
package org.bukkit.command;

public class Command {
    private final String usage;

    public Command(String usage) { this.usage = usage; }

    public String getUsage() { return usage; }
}
