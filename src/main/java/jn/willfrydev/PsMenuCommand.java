/*
 * Handles the psmenu command and its tab completion. With no arguments, a player opens the
 * selector menu, subject to the plugin's cooldown. The subcommands print configured help text,
 * reload the configuration, or, after a confirm argument, delete in every loaded world the
 * WorldGuard regions whose id starts with ps. Admin-only actions check the psmenu.admin permission
 * for players only.
 */
package jn.willfrydev;

import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.protection.managers.RegionManager;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabExecutor;
import org.bukkit.entity.Player;

public class PsMenuCommand implements TabExecutor {

    private final xPsMenu plugin;

    public PsMenuCommand(xPsMenu plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 0) {
            // Console senders get a plain refusal. For players the menu opens only when
            // checkCooldown returns true, with selector as the menu type and an empty region id.
            if (sender instanceof Player p) {
                if (plugin.checkCooldown(p)) {
                    plugin.getMenuListener().openMenu(p, "selector", "");
                }
            } else {
                sender.sendMessage("Este comando es solo para jugadores.");
            }
            return true;
        }


        if (args[0].equalsIgnoreCase("help")) {
            List<String> helpLines = plugin.getConfig().getStringList("help-message");
            for (String line : helpLines) {
                // Players get PlaceholderAPI expansion through formatPapi; other senders get
                // colour formatting only.
                sender.sendMessage(sender instanceof Player ? Utils.formatPapi((Player) sender, line) : Utils.format(line));
            }

            // The admin lines are appended after the normal help lines, not shown instead of them.
            if (sender.hasPermission("psmenu.admin")) {
                List<String> adminLines = plugin.getConfig().getStringList("admin-help-message");
                for (String line : adminLines) {
                    sender.sendMessage(sender instanceof Player ? Utils.formatPapi((Player) sender, line) : Utils.format(line));
                }
            }
            return true;
        }


        if (args[0].equalsIgnoreCase("reload")) {
            // Only players are permission-checked, so the console and command blocks reach the
            // reload without a check.
            if (sender instanceof Player && !sender.hasPermission("psmenu.admin")) {
                sender.sendMessage(Utils.formatPapi((Player) sender, plugin.getConfig().getString("messages.no-permission")));
                return true;
            }


            // The configs are reloaded before the prefix and message are read, so the reply
            // already uses the new values.
            plugin.reloadConfigs();

            String prefixRaw = plugin.getConfig().getString("prefix", "");
            // A prefix of "false" (any case) or an empty value disables it; for example, prefix
            // "&8[PS] " with the default message sends "&8[PS] &aRecargado." before colouring.
            String prefix = (prefixRaw == null || prefixRaw.equalsIgnoreCase("false") || prefixRaw.isEmpty()) ? "" : prefixRaw;
            String reloadMsg = plugin.getConfig().getString("messages.reload-success", "&aRecargado.");

            sender.sendMessage(sender instanceof Player ? Utils.formatPapi((Player) sender, prefix + reloadMsg) : Utils.format(prefix + reloadMsg));
            return true;
        }


        if (args[0].equalsIgnoreCase("clearall")) {
            if (sender instanceof Player && !sender.hasPermission("psmenu.admin")) {
                sender.sendMessage(Utils.formatPapi((Player) sender, plugin.getConfig().getString("messages.no-permission")));
                return true;
            }

            // Unless the second argument equals confirm, ignoring case, only a warning is shown
            // and nothing is removed.
            if (args.length == 1 || !args[1].equalsIgnoreCase("confirm")) {
                sender.sendMessage(Utils.color("&c⚠ ¡PELIGRO EXTREMO! &c⚠"));
                sender.sendMessage(Utils.color("&7Este comando borrará &lTODAS&7 las protecciones del servidor."));
                sender.sendMessage(Utils.color("&7Para confirmar la destrucción total, usa: &c/psmenu clearall confirm"));
                return true;
            }

            int count = 0;

            // Iterar sobre todos los mundos
            for (World w : Bukkit.getWorlds()) {
                RegionManager rm = WorldGuard.getInstance()
                        .getPlatform().getRegionContainer().get(BukkitAdapter.adapt(w));

                if (rm != null) {
                    // The ids are collected first and removed in a second loop, so the region map
                    // is not changed while its key set is being iterated.
                    List<String> toRemove = new ArrayList<>();

                    // Filtramos para que SOLO se borren las regiones que empiecen por "ps"
                    for (String id : rm.getRegions().keySet()) {
                        // The match is case-sensitive, so an id starting with "PS" is kept.
                        if (id.startsWith("ps")) {
                            toRemove.add(id);
                        }
                    }

                    for (String id : toRemove) {
                        rm.removeRegion(id);
                        // The count sums removals over all worlds, giving the total reported
                        // below.
                        count++;
                    }
                }
            }

            sender.sendMessage(Utils.color("&a✔ ¡Se han eliminado &l" + count + "&a protecciones de la base de datos de todos los mundos!"));
            return true;
        }

        // Any other first argument returns false, which makes Bukkit show the command's usage
        // text.
        return false;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> suggestions = new ArrayList<>();

        if (args.length == 1) {
            // A word is suggested when the typed text, lowercased, is a prefix of it; for example,
            // "RE" suggests reload to an admin.
            if ("help".startsWith(args[0].toLowerCase())) suggestions.add("help");

            if (sender.hasPermission("psmenu.admin")) {
                if ("reload".startsWith(args[0].toLowerCase())) suggestions.add("reload");
                if ("clearall".startsWith(args[0].toLowerCase())) suggestions.add("clearall");
            }
        }
        else if (args.length == 2 && args[0].equalsIgnoreCase("clearall") && sender.hasPermission("psmenu.admin")) {
            // The word confirm is suggested only as the second word after clearall, and only to
            // admins.
            if ("confirm".startsWith(args[1].toLowerCase())) suggestions.add("confirm");
        }

        return suggestions;
    }
}
