/*
 * Builds the staff hotbar from the tools section of the staff mode config and turns right-clicks
 * with those items into actions. An item is recognised by matching both its material and its
 * colored display name against each configured tool, so one config both creates the items and
 * identifies them later. Clicks in the air or on a block handle the vanish tool, random teleport,
 * the settings menu, exit and stop follow. Clicks on a player handle freeze, inventory and ender
 * chest inspection, info and follow, mostly by calling StaffModeFeature. Every action needs staff
 * mode or vanish with advanced mode, except the vanish tool, which only needs vanish.
 */
package me.ug88.vanishX.features;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import me.ug88.vanishX.VanishX;
import me.ug88.vanishX.core.VanishCore;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class StaffTools implements Listener {

    private final VanishX plugin;
    private final VanishCore core;
    /**
     * Time in milliseconds of each player's last accepted random teleport. A plain HashMap is used
     * because interact events fire on the main thread.
     */
    private final Map<UUID, Long> rtpCooldown = new HashMap<>();

    public StaffTools(VanishX plugin, VanishCore core) {
        this.plugin = plugin;
        this.core = core;
    }

    public void giveTools(Player player) {
        ConfigurationSection tools = plugin.getConfigManager().getStaffmodeConfig().getConfigurationSection("tools");
        if (tools == null) return;

        // The inventory is wiped before the tools are placed, and this method does not keep what
        // the player carried.
        player.getInventory().clear();

        for (String key : tools.getKeys(false)) {
            ConfigurationSection section = tools.getConfigurationSection(key);
            if (section == null) continue;

            Material mat = Material.matchMaterial(section.getString("material", "BARRIER"));
            if (mat == null) mat = Material.BARRIER;

            int slot = section.getInt("slot", -1);
            // Only hotbar slots 0-8 are accepted; a missing slot reads as -1 and that tool is
            // skipped. If two keys share a slot, the later key overwrites the earlier one.
            if (slot < 0 || slot > 8) continue;

            player.getInventory().setItem(slot, createTool(
                    mat,
                    section.getString("name", "&cUnnamed Tool"),
                    section.getStringList("lore")
            ));
        }
    }

    private ItemStack createTool(Material mat, String name, List<String> lore) {
        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();

        if (meta != null) {
            meta.setDisplayName(color(name));
            List<String> coloredLore = new ArrayList<>();
            for (String line : lore) coloredLore.add(color(line));
            meta.setLore(coloredLore);
            item.setItemMeta(meta);
        }

        return item;
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onToolInteract(PlayerInteractEvent event) {
        Player player = event.getPlayer();
        // Skip off-hand to prevent double-firing when a tool is in both hands
        try {
            // The event fires once for each hand, so the off-hand call is ignored. The catch
            // covers servers that lack getHand.
            if (event.getHand() == EquipmentSlot.OFF_HAND) return;
        } catch (NoSuchMethodError ignored) {} // Pre-1.9 safety

        ItemStack item = event.getItem();
        if (item == null) return;

        Action action = event.getAction();
        if (action != Action.RIGHT_CLICK_AIR && action != Action.RIGHT_CLICK_BLOCK) return;

        // The vanish tool is checked before the staff mode gate, so any vanished player can turn
        // visible with it.
        if (core.isVanished(player) && core.isVanishTool(item)) {
            event.setCancelled(true);
            core.setVanished(player, false); // turn visible / disable vanish
            return;
        }

        if (!core.isStaffMode(player) && !(core.isVanished(player) && core.getSettings(player.getUniqueId()).advancedMode)) return;

        String key = getToolKey(item);
        if (key == null) return;

        event.setCancelled(true);

        switch (key) {
            case "rtp":
                // 0.4s cooldown
                long now = System.currentTimeMillis();
                // Allows one teleport every 400 ms; a first use reads 0 and passes. For example,
                // after a teleport at 1000, a click at 1300 (300 ms later) is ignored and one at
                // 1450 goes through. Ignored clicks are still cancelled.
                if (now - rtpCooldown.getOrDefault(player.getUniqueId(), 0L) < 400) return;
                rtpCooldown.put(player.getUniqueId(), now);
                plugin.getStaffModeFeature().randomTeleport(player);
                break;
            case "vanish_settings":
                plugin.getVanishGUI().openGUI(player);
                break;
            case "exit_mode":
                core.setStaffMode(player, false);
                break;
            case "stop_follow":
                if (plugin.getStaffModeFeature().isFollowing(player)) {
                    plugin.getStaffModeFeature().stopFollowing(player);
                }
                break;
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onEntityInteract(PlayerInteractEntityEvent event) {
        if (!(event.getRightClicked() instanceof Player target)) return;

        Player player = event.getPlayer();
        if (!core.isStaffMode(player) && !(core.isVanished(player) && core.getSettings(player.getUniqueId()).advancedMode)) return;

        // Skip off-hand
        try {
            if (event.getHand() == EquipmentSlot.OFF_HAND) return;
        } catch (NoSuchMethodError ignored) {}

        // The entity event carries no item, so the main-hand item is read from the inventory.
        ItemStack item = player.getInventory().getItemInMainHand();

        String key = getToolKey(item);
        if (key == null) return;

        event.setCancelled(true);

        switch (key) {
            case "freeze":
                plugin.getStaffModeFeature().toggleFreeze(player, target);
                break;
            case "inspect_inv":
                plugin.getStaffModeFeature().inspectInventory(player, target);
                break;
            case "inspect_ec":
                plugin.getStaffModeFeature().inspectEnderChest(player, target);
                break;
            case "player_info":
                // Runs as a player command, so the staff's own permission for it applies.
                player.performCommand("vanish check " + target.getName());
                break;
            case "follow":
                if (!plugin.getStaffModeFeature().isFollowing(player)) {
                    plugin.getStaffModeFeature().startFollowing(player, target);
                } else {
                    player.sendMessage(plugin.getConfigManager().getMessage("errors.already-following"));
                }
                break;
        }
    }

    /**
     * Checks the configured tools in order and returns the first key whose material and colored
     * name both match exactly. Changing a tool's name or material in config means items handed out
     * earlier are no longer recognised.
     */
    private String getToolKey(ItemStack item) {
        if (item == null || !item.hasItemMeta()) return null;

        ConfigurationSection tools = plugin.getConfigManager().getStaffmodeConfig().getConfigurationSection("tools");
        if (tools == null) return null;

        for (String key : tools.getKeys(false)) {
            Material mat = Material.matchMaterial(tools.getString(key + ".material", "BARRIER"));
            // Same fallbacks as giveTools, so a tool handed out that way is still recognised.
            if (mat == null) mat = Material.BARRIER;
            String name = color(tools.getString(key + ".name", "&cUnnamed Tool"));
            if (item.getType() == mat && item.getItemMeta().getDisplayName().equals(name)) {
                return key;
            }
        }

        return null;
    }

    private String color(String msg) {
        return ChatColor.translateAlternateColorCodes('&', msg);
    }

    /** Checks if an ItemStack is a VanishX staff mode tool (by key lookup). */
    public boolean isStaffTool(ItemStack item) {
        if (item == null || !item.hasItemMeta()) return false;
        return getToolKey(item) != null;
    }
}
