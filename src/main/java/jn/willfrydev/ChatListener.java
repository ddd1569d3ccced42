/*
 * Turns the next chat message of a player who has a pending prompt into a protection action:
 * renaming the region, adding a member, adding an owner, or banning a player. The plugin keeps
 * four maps keyed by player UUID, and this handler checks them in that fixed order. It consumes
 * the first matching entry and cancels the chat, so the reply is never broadcast. Name lookups run
 * on a worker thread, while checks, commands and menu reopening are scheduled back onto the main
 * server thread.
 */
package jn.willfrydev;

import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.protection.managers.RegionManager;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import net.kyori.adventure.text.TextReplacementConfig;

import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

public class ChatListener implements Listener {

    private final xPsMenu plugin;

    public ChatListener(xPsMenu plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onPlayerChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();

        // The entry is removed before the reply is inspected, so any single message, including a
        // cancel word, ends the rename prompt, and the next message goes to chat normally.
        if (plugin.getRenamingPlayers().containsKey(uuid)) {
            event.setCancelled(true);
            String newName = event.getMessage();
            plugin.getRenamingPlayers().remove(uuid);

            // The cancel words are compared against the whole message, ignoring case, so "Cancel"
            // aborts but "cancel it" is passed on as the new name.
            if (newName.equalsIgnoreCase("cancelar") || newName.equalsIgnoreCase("cancel")) {
                player.sendMessage(Utils.formatPapi(player, plugin.getConfig().getString("messages.add-cancel")));
                return;
            }

            // The chat event fires off the main thread, so the command is run on the main thread
            // through the scheduler; the whole reply, spaces included, becomes the command
            // argument.
            Bukkit.getScheduler().runTask(plugin, () -> {
                player.performCommand("ps name " + newName);
                // Here %name% is replaced inside the built component, after colour formatting, so
                // colour codes typed in the new name appear literally in this message.
                player.sendMessage(Utils.formatPapi(player, plugin.getConfig().getString("messages.rename-success"))
                        .replaceText(TextReplacementConfig.builder().matchLiteral("%name%").replacement(newName).build()));
            });
            return;
        }

        if (plugin.getAddingMembers().containsKey(uuid)) {
            event.setCancelled(true);
            String newName = event.getMessage();
            // The call to remove returns the region id stored when the prompt was opened; that id
            // is reused for the ownership check and for reopening the member list.
            String regionId = plugin.getAddingMembers().remove(uuid);

            if (newName.equalsIgnoreCase("cancelar") || newName.equalsIgnoreCase("cancel")) {
                player.sendMessage(Utils.formatPapi(player, plugin.getConfig().getString("messages.add-cancel")));
                return;
            }

            // Resolving a name to an OfflinePlayer can involve a profile lookup, so it runs
            // asynchronously and only the result is handed back to the main thread.
            Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
                OfflinePlayer target = Bukkit.getOfflinePlayer(newName);
                Bukkit.getScheduler().runTask(plugin, () -> {
                    // A name that has never joined and is not online counts as unknown; a mistyped
                    // name, for example, yields a player with hasPlayedBefore false and is
                    // rejected here.
                    if (target == null || (!target.hasPlayedBefore() && !target.isOnline())) {
                        player.sendMessage(Utils.color("&c✘ El jugador no existe o nunca ha entrado al servidor."));
                        return;
                    }

                    try {
                        // An existing owner, or the sender himself, cannot be added. If the world
                        // has no region manager or no such region, the check is skipped and the
                        // add goes ahead, as it also does when WorldGuard throws.
                        RegionManager rm = WorldGuard.getInstance().getPlatform().getRegionContainer().get(BukkitAdapter.adapt(player.getWorld()));
                        if (rm != null && rm.hasRegion(regionId)) {
                            ProtectedRegion pr = rm.getRegion(regionId);
                            if (pr.getOwners().contains(target.getUniqueId()) || player.getUniqueId().equals(target.getUniqueId())) {
                                player.sendMessage(Utils.color("&c✘ ¡El jugador ya es dueño de esta protección!"));
                                return;
                            }
                        }
                    } catch (Exception ignored) {}

                    // The add is delegated to the ps command run as the sender, using the resolved
                    // player's name rather than the raw reply; %name% is replaced in the raw
                    // config text before formatting.
                    player.performCommand("ps add " + target.getName());
                    player.sendMessage(Utils.formatPapi(player, plugin.getConfig().getString("messages.add-member-success").replace("%name%", target.getName())));

                    // The member list reopens 15 ticks (0.75 s at the normal 20 ticks per second)
                    // after the add command has run.
                    Bukkit.getScheduler().runTaskLater(plugin, () -> plugin.getMenuListener().openPlayersList(player, regionId, "members"), 15L);
                });
            });
            return;
        }

        if (plugin.getAddingOwners().containsKey(uuid)) {
            event.setCancelled(true);
            String newName = event.getMessage();
            String regionId = plugin.getAddingOwners().remove(uuid);

            if (newName.equalsIgnoreCase("cancelar") || newName.equalsIgnoreCase("cancel")) {
                player.sendMessage(Utils.formatPapi(player, plugin.getConfig().getString("messages.add-cancel")));
                return;
            }

            Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
                OfflinePlayer target = Bukkit.getOfflinePlayer(newName);
                Bukkit.getScheduler().runTask(plugin, () -> {
                    if (target == null || (!target.hasPlayedBefore() && !target.isOnline())) {
                        player.sendMessage(Utils.color("&c✘ El jugador no existe o nunca ha entrado al servidor."));
                        return;
                    }

                    // Unlike the member path, no WorldGuard check runs here: only naming oneself
                    // is refused, so an existing owner is passed straight to ps addowner.
                    if (player.getUniqueId().equals(target.getUniqueId())) {
                        player.sendMessage(Utils.color("&c✘ Ya eres dueño de esta protección."));
                        return;
                    }

                    player.performCommand("ps addowner " + target.getName());
                    player.sendMessage(Utils.formatPapi(player, plugin.getConfig().getString("messages.add-owner-success").replace("%name%", target.getName())));

                    Bukkit.getScheduler().runTaskLater(plugin, () -> {
                        plugin.getMenuListener().openPlayersList(player, regionId, "owners");
                    }, 15L);
                });
            });
            return;
        }

        if (plugin.getAddingBanned().containsKey(uuid)) {
            event.setCancelled(true);
            String targetName = event.getMessage();
            String regionId = plugin.getAddingBanned().remove(uuid);

            if (targetName.equalsIgnoreCase("cancelar") || targetName.equalsIgnoreCase("cancel")) {
                player.sendMessage(Utils.formatPapi(player, plugin.getConfig().getString("messages.add-cancel")));
                return;
            }

            Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
                OfflinePlayer target = Bukkit.getOfflinePlayer(targetName);
                Bukkit.getScheduler().runTask(plugin, () -> {
                    if (target == null || (!target.hasPlayedBefore() && !target.isOnline())) {
                        player.sendMessage(Utils.color("&c✘ El jugador no existe o nunca ha entrado al servidor."));
                        return;
                    }

                    try {
                        RegionManager rm = WorldGuard.getInstance().getPlatform().getRegionContainer().get(BukkitAdapter.adapt(player.getWorld()));
                        if (rm != null && rm.hasRegion(regionId)) {
                            ProtectedRegion pr = rm.getRegion(regionId);
                            // Owners and the sender cannot be banned, and the same
                            // skip-on-missing-region and skip-on-error rules as the member check
                            // apply.
                            if (pr.getOwners().contains(target.getUniqueId()) || player.getUniqueId().equals(target.getUniqueId())) {
                                player.sendMessage(Utils.color("&c✘ ¡No puedes banear al dueño de la protección!"));
                                return;
                            }
                        }
                    } catch (Exception ignored) {}

                    // The ban is recorded as a UUID string in the plugin's data file under
                    // regions.<regionId>.banned, apart from WorldGuard. A UUID already listed is
                    // not added twice, and the file is saved only when the list changed.
                    List<String> banned = plugin.getDataConfig().getStringList("regions." + regionId + ".banned");
                    if (!banned.contains(target.getUniqueId().toString())) {
                        banned.add(target.getUniqueId().toString());
                        plugin.getDataConfig().set("regions." + regionId + ".banned", banned);
                        plugin.saveData();
                    }

                    // After the ban is recorded, the target is also dropped from the region
                    // through ps remove.
                    player.performCommand("ps remove " + target.getName());

                    player.sendMessage(Utils.formatPapi(player, plugin.getConfig().getString("messages.add-banned-success").replace("%name%", target.getName())));

                    Bukkit.getScheduler().runTaskLater(plugin, () -> {
                        plugin.getMenuListener().openPlayersList(player, regionId, "banned");
                    }, 15L);
                });
            });
        }
    }
}
