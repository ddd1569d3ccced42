// Stand-in for Bukkit's org.bukkit.Particle (1.20 names) as the plug-in and its files name them.
package org.bukkit;

public enum Particle { ENCHANTMENT_TABLE, PORTAL, END_ROD, VILLAGER_HAPPY }
