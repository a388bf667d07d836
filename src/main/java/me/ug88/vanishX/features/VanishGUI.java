/*
 * Builds a 54-slot chest menu of one player's vanish settings and reacts to clicks on it. openGUI
 * paints glass, puts a player-head summary in slot 4 and one toggle item per setting, and which
 * items appear and where depends on the player's advancedMode flag. onInventoryClick turns the
 * clicked raw slot back into a setting key using the same layout, blocks keys that need advanced
 * mode or a permission, and passes the rest to handleAction, which changes state through
 * VanishCore. Most clicks then rebuild the menu on the next tick so the lore shows the new values.
 * The slot numbers in openGUI, fillGlassBorder and onInventoryClick must be kept in step by hand.
 */
package me.ug88.vanishX.features;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import me.ug88.vanishX.VanishX;
import me.ug88.vanishX.core.VanishCore;
import me.ug88.vanishX.holders.VanishGUIHolder;
import me.ug88.vanishX.managers.SettingsManager;
import me.ug88.vanishX.utils.VersionUtil;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

/**
 * VanishGUI - A user-friendly interface for managing vanish settings.
 */
public class VanishGUI implements Listener {

    /**
     * Supplies config messages, the proxy manager and the ProtocolLib check.
     */
    private final VanishX plugin;
    /**
     * Owns vanish state and per-player settings; every status shown and every toggle goes through
     * it.
     */
    private final VanishCore core;

    public VanishGUI(VanishX plugin, VanishCore core) {
        this.plugin = plugin;
        this.core = core;
    }

    /**
     * Builds a new inventory on each call, so the lore always shows the settings as they are at
     * that moment.
     */
    public void openGUI(Player player) {
        String title = color("&8VANISH-X &3✦ &8Premium Settings");
        // The VanishGUIHolder marks this inventory so the click and drag listeners can tell it
        // apart from other inventories; 54 slots is six rows of nine.
        Inventory gui = Bukkit.createInventory(new VanishGUIHolder(), 54, title);

        // Fill borders
        fillGlassBorder(gui, player);

        // Profile Surgical Feedback (Slot 4)
        setupStatusProfile(gui, player, 4);

        // Row 1: Core Management
        setupPremiumItem(gui, player, 10, "vanish_toggle", getMat("ENDER_EYE", "EYE_OF_ENDER"),
                "&b&lMASTER VISIBILITY", "&7Manage your presence on the server.",
                "&f▪ &7Hide from players and Tablist.",
                "&f▪ &7Bypasses combat and detection.",
                "&f▪ &7Status: %status%",
                "",
                "&e&nLeft: &7Toggle Vanish",
                "&7(&fEngine: &b%engine_name%&7)",
                "&e&nRight: &7Send Fake Broadcast");

        // Slot 12 appears in both modes, and its status comes from core.isGlobalVanish rather than
        // the settings object.
        setupPremiumItem(gui, player, 12, "global_sync", Material.BEACON,
                "&9&lCORE NETWORK SYNC", "&7Sync your invisibility state across",
                "&7all connected Proxy servers.",
                "&f▪ &7Status: %status%");

        // When ProtocolLib is absent, setupPremiumItem adds a warning block to this item's lore.
        setupPremiumItem(gui, player, 14, "silent_chest", Material.CHEST,
                "&6&lSILENT CONTAINER", "&7Investigate containers without",
                "&7triggering any block animations.",
                "&f▪ &7Status: %status%");
        UUID uuid = player.getUniqueId();
        // Read once here to choose the layout; onInventoryClick reads the flag again when a click
        // arrives and builds its slot-to-key map from that value.
        boolean advanced = core.getSettings(uuid).advancedMode;

        // Slot 16 holds can_interact in advanced mode and can_attack in normal mode (see the else
        // branch below), matching case 16 in onInventoryClick.
        if (advanced) {
            setupPremiumItem(gui, player, 16, "can_interact", Material.LEVER,
                    "&7&lPHYSICAL INTERACTION", "&7Manage your ability to break blocks",
                    "&7or interact with world objects.",
                    "&f▪ &7Status: %status%");
        }

        // Row 2: Visual/Env
        setupPremiumItem(gui, player, 19, "night_vision", Material.GOLDEN_CARROT,
                "&e&lNIGHT VISION", "&7See clearly in the darkest of depths",
                "&7during your investigations.",
                "&f▪ &7Status: %status%");

        if (advanced) {
            setupPremiumItem(gui, player, 21, "staff_mode", Material.NETHER_STAR,
                "&3&lSTAFF DUTY MODE", "&7Administrative tools and flight engine.",
                "&7Bypasses standard server physics.", "",
                "&8» &b&lDuty Status: &f%status%",
                "",
                "&e&nLeft Click: &7Toggle Auto-Duty",
                "&e&nRight Click: &c&nForce Duty Start");
            // In advanced mode can_attack moves from 16 to 23, and fillGlassBorder then leaves 23
            // free instead of covering it with glass.
            setupPremiumItem(gui, player, 23, "can_attack", Material.DIAMOND_SWORD,
                "&c&lCOMBAT BYPASS &8(PVP)", "&7Allows you to deal damage to",
                "&7entities while in stealth mode.",
                "&f▪ &7Useful for entity testing.",
                "&f▪ &7Status: %status%");
        } else {
            // Re-position Combat Bypass in Normal Mode to be accessible
            setupPremiumItem(gui, player, 16, "can_attack", Material.DIAMOND_SWORD,
                "&c&lCOMBAT BYPASS &8(PVP)", "&7Allows you to deal damage to",
                "&7entities while in stealth mode.",
                "&f▪ &7Useful for entity testing.",
                "&f▪ &7Status: %status%");
        }

        setupPremiumItem(gui, player, 25, "vanish_chat", Material.PAPER,
                "&d&lVANISH PRIVATE CHAT", "&7Route your chat messages into the",
                "&7private staff-only admin channel.",
                "&f▪ &7Status: %status%");

        // Row 3: Advanced
        if (advanced) {
            // The row 3 items exist only in advanced mode; in normal mode fillGlassBorder covers
            // slots 28, 30, 32 and 34 with glass, and the click map returns null for them.
            setupPremiumItem(gui, player, 28, "teleport_back", Material.COMPASS,
                "&c&lLOCATION RECALL", "&7Keep track of your launch position",
                "&7for rapid return-to-base travel.",
                "&f▪ &7Status: %status%");

            setupPremiumItem(gui, player, 30, "can_pickup", Material.HOPPER,
                "&a&lITEM INTERACTION", "&7Toggle your ability to pick up",
                "&7or drop items while in stealth.",
                "&f▪ &7Status: %status%");

            setupPremiumItem(gui, player, 32, "fake_announce", getMat("FIREWORK_ROCKET", "FIREWORK"),
                "&b&lFAKE ANNOUNCE", "&7Mimics server join/leave messages",
                "&7to deceive other online players.",
                "&f▪ &7Status: %status%");

            setupPremiumItem(gui, player, 34, "silent_freeze", Material.PACKED_ICE,
                "&b&lSILENT INVESTIGATION", "&7Blocks the freeze notification",
                "&7message for the target player.",
                "&f▪ &7Status: %status%");
        }

        if (advanced) {
            // getMat tries the modern material name first and the legacy one second, falling back
            // to BARRIER if neither resolves.
            setupPremiumItem(gui, player, 47, "silent_join", getMat("OAK_DOOR", "WOOD_DOOR"),
                "&f&lSILENT JOIN", "&7Suppresses the global join alert",
                "&7on server connection.",
                "&f▪ &7Status: %status%");
        }

        // Row 4: Navigation
        setupPremiumItem(gui, player, 49, "close", Material.BARRIER,
                "&c&lEXIT SETTINGS", "&7Save and close your profile.",
                "&f» &7Settings persist on restart.");

        if (advanced) {
            // Both names are the same here, so the result is IRON_DOOR, or BARRIER if it doesn't
            // resolve.
            setupPremiumItem(gui, player, 51, "silent_leave", getMat("IRON_DOOR", "IRON_DOOR"),
                "&f&lSILENT DISCONNECT", "&7Suppresses the global quit alert",
                "&7when leaving the server.",
                "&f▪ &7Status: %status%");
        }

        // Opening this inventory replaces whatever inventory the player currently has open.
        player.openInventory(gui);
    }

    /**
     * The lore is assembled as a grey header, a blank line, each given line with its placeholders
     * filled in, an optional ProtocolLib warning, a blank line and a strike-through rule. A null
     * material becomes a BARRIER item, and the item is still placed even when there is no meta.
     */
    private void setupPremiumItem(Inventory inv, Player p, int slot, String key, Material mat, String name, String... lines) {
        if (mat == null) mat = Material.BARRIER;
        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(color(name));

            // getStatus returns false for keys it doesn't know, such as "close", so %status% would
            // read Disabled for them.
            boolean status = getStatus(p, key);
            String statusText = status ? color("&aEnabled") : color("&cDisabled");

            List<String> lore = new ArrayList<>();
            lore.add(color("&8Professional Admin Tool"));
            lore.add("");

            for (String line : lines) {
                String sub = line.replace("%status%", statusText);
                // Re-read on each line, but the value does not change within one call.
                boolean advanced = core.getSettings(p.getUniqueId()).advancedMode;
                sub = sub.replace("%engine_name%", advanced ? color("&cAdvanced") : color("&bNormal"));

                // %mode% is filled in only for the vanish_mode key; other keys keep the token as
                // written.
                if (key.equals("vanish_mode")) {
                    sub = sub.replace("%mode%", advanced ? color("&c&lADVANCED") : color("&b&lNORMAL"));
                }

                // Dynamic Lore Lock for Normal Mode
                boolean isRestrictedInNormal = !Arrays.asList("vanish", "vanish_toggle", "night_vision", "private_chat", "vanish_chat", "silent_chest", "global_sync", "vanish_mode", "can_attack", "close").contains(key);
                if (isRestrictedInNormal && !advanced) {
                    sub = color("&7[!] &c&m" + ChatColor.stripColor(sub));
                }
                lore.add(color(sub));
            }

            // The warning matches handleAction, which refuses to toggle silent-chest without
            // ProtocolLib.
            if (key.equals("silent_chest") && !plugin.isProtocolLibEnabled()) {
                lore.add("");
                lore.add(color("&c&l[!] REQUIRES PROTOCOLLIB"));
                lore.add(color("&7Feature is inactive without the"));
                lore.add(color("&7required packet library."));
            }

            lore.add("");
            lore.add(color("&8&m▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬"));
            meta.setLore(lore);
            item.setItemMeta(meta);
        }
        inv.setItem(slot, item);
    }

    /**
     * Profile Surgical Feedback
     * Shows a unique overview of the player's current stealth configuration.
     */
    private void setupStatusProfile(Inventory inv, Player p, int slot) {
        // Slot 4 maps to the "vanish_mode" key in onInventoryClick, so this head is also the
        // button that switches engines.
        ItemStack item = new ItemStack(getMat("PLAYER_HEAD", "SKULL_ITEM"));
        ItemMeta meta = item.getItemMeta();
        // If the meta is not SkullMeta, the head is placed with no name or lore.
        if (meta instanceof SkullMeta skullMeta) {
            skullMeta.setDisplayName(color("&3&lSURGICAL DASHBOARD &8| &f" + p.getName()));

            UUID uuid = p.getUniqueId();
            List<String> lore = new ArrayList<>();
            lore.add(color("&7Administrative Stealth Overview"));
            lore.add("");

            // Vanish is checked through the Player overload here, while getStatus uses the UUID
            // overload.
            lore.add(color("&8» &7Vanish: " + (core.isVanished(p) ? "&c&lHIDDEN" : "&a&lVISIBLE")));
            lore.add(color("&8» &7Duty: " + (core.isStaffMode(uuid) ? "&aActive" : "&7Off")));
            lore.add("");
            boolean advanced = core.getSettings(uuid).advancedMode;
            lore.add(color("&b&lSTEALTH ENGINE: " + (advanced ? "&c&lADVANCED" : "&b&lNORMAL")));
            lore.add("");

            if (advanced) {
                lore.add(color("&7[✔] &f&nAdvanced Mode Features:"));
                lore.add(color("&8▪ &7Auto-Creative Mode & Flight"));
                lore.add(color("&8▪ &7Inventory State Syncing"));
                lore.add(color("&8▪ &7Full Administrative Toolkit"));
                lore.add(color("&8▪ &7Location Recall (TP Back)"));
                lore.add(color("&8▪ &7Surgical Environmental Blocks"));
            } else {
                lore.add(color("&7[!] &f&nNormal Mode Restrictions:"));
                lore.add(color("&8▪ &7Pure Vision Stealth & Chat"));
                lore.add(color("&8▪ &7Standard Physics (Damage/Pickup)"));
                lore.add(color("&8▪ &cAdmin Tools: Locked"));
            }
            lore.add("");
            lore.add(color("&eClick to shift Logic Engines."));
            lore.add(color("&8(Current: " + (advanced ? "&cSuper-Vanish" : "&bLite-Vanish") + "&8)"));

            skullMeta.setLore(lore);

            // Set skull owner via direct method (backward compatible)
            try {
                // The head owner is set only on online-mode servers. Any Throwable from the owner
                // setters is swallowed, so the head then keeps its default texture and the menu
                // still opens.
                if (Bukkit.getServer().getOnlineMode()) {
                    // Uses the Player-based owner setter on 1.12 and later and the name-based one
                    // on older versions.
                    if (VersionUtil.isAtLeast(1, 12)) {
                        skullMeta.setOwningPlayer(p);
                    } else {
                        skullMeta.setOwner(p.getName());
                    }
                }
            } catch (Throwable ignored) {
            }

            // getItemMeta hands back a copy, so changes take effect only once the meta is set back
            // on the item.
            item.setItemMeta(skullMeta);
        }
        inv.setItem(slot, item);
    }

    /**
     * Most keys read fields of the player's PlayerSettings. global_sync, vanish_toggle and
     * vanish_chat instead ask the core for live state, and any other key returns false.
     */
    public boolean getStatus(Player p, String key) {
        UUID uuid = p.getUniqueId();
        SettingsManager.PlayerSettings s = core.getSettings(uuid);
        return switch (key) {
            case "night_vision" -> s.nightVision;
            case "silent_chest" -> s.silentChest;
            case "global_sync" -> core.isGlobalVanish(uuid);
            case "vanish_mode" -> s.advancedMode;
            case "vanish_toggle" -> core.isVanished(uuid);
            case "silent_join" -> s.silentJoin;
            case "silent_leave" -> s.silentLeave;
            case "silent_freeze" -> s.silentFreeze;
            case "can_pickup" -> s.canPickupItems;
            case "can_attack" -> s.canDamageEntities;
            case "can_interact" -> s.canInteract;
            case "teleport_back" -> s.teleportBack;
            case "fake_announce" -> s.fakeAnnounce;
            case "vanish_chat" -> core.isVanishChatEnabled(uuid);
            case "staff_mode" -> s.autoStaffMode;
            default -> false;
        };
    }

    /**
     * The click is cancelled before anything else, so items in the menu can never be taken or
     * moved, even when the click maps to no action.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onInventoryClick(InventoryClickEvent event) {
        // getInventory is the top inventory, so the check is true while this menu is open wherever
        // the player clicks, including their own inventory below.
        if (!(event.getInventory().getHolder() instanceof VanishGUIHolder)) return;
        event.setCancelled(true);

        // The cast assumes only a Player can click in this menu.
        Player player = (Player) event.getWhoClicked();
        // Raw slots 0 to 53 are the menu itself; slots in the player's own inventory come after 53
        // and fall to the default null.
        int slot = event.getRawSlot();
        boolean advanced = core.getSettings(player.getUniqueId()).advancedMode;

        // Must mirror the placement in openGUI for the current mode. For example, slot 16 gives
        // "can_interact" when advanced and "can_attack" otherwise, and the advanced-only slots
        // give null in normal mode, so clicking their glass does nothing.
        String key = switch (slot) {
            case 10 -> "vanish_toggle";
            case 12 -> "global_sync";
            case 14 -> "silent_chest";
            case 16 -> advanced ? "can_interact" : "can_attack";
            case 19 -> "night_vision";
            case 21 -> advanced ? "staff_mode" : null;
            case 23 -> advanced ? "can_attack" : null;
            case 25 -> "vanish_chat";
            case 28 -> advanced ? "teleport_back" : null;
            case 30 -> advanced ? "can_pickup" : null;
            case 32 -> advanced ? "fake_announce" : null;
            case 34 -> advanced ? "silent_freeze" : null;
            case 47 -> advanced ? "silent_join" : null;
            case 49 -> "close";
            case 51 -> advanced ? "silent_leave" : null;
            case 4 -> "vanish_mode";
            default -> null;
        };

        if (key != null) {
            // Permission/Mode Lock Check
            boolean isRestricted = !Arrays.asList("vanish_toggle", "night_vision", "vanish_chat", "silent_chest", "global_sync", "vanish_mode", "close", "can_attack").contains(key);
            if (isRestricted && !advanced) {
                player.sendMessage(plugin.getConfigManager().getMessage("errors.advanced-mode-required"));
                playError(player);
                return;
            }

            // Individual Permission Check
            if (key.equals("vanish_mode") && !player.hasPermission("vanishx.mode.switch") && !player.isOp()) {
                player.sendMessage(plugin.getConfigManager().getMessage("errors.no-permission"));
                return;
            }

            // "close" is handled here and never reaches handleAction.
            if (key.equals("close")) {
                player.closeInventory();
                playClick(player);
                return;
            }

            // Only the right-click flag changes behaviour in handleAction; the left-click flag is
            // passed along but not read there.
            handleAction(player, key, event.isRightClick(), event.isLeftClick());

            // A right click on staff_mode closes the menu rather than reopening it. vanish_toggle
            // already closed the menu inside handleAction, so it is not reopened either.
            if (key.equals("staff_mode") && event.isRightClick()) {
                player.closeInventory();
            } else if (!key.equals("vanish_toggle")) {
                // Reopened on the next tick: an inventory must not be opened inside its click event.
                Bukkit.getScheduler().runTask(plugin, () -> openGUI(player));
            }

            // Played after every handled key, including those that closed the menu, but not after
            // the mode-lock or permission refusals, which return earlier.
            playClick(player);
        }
    }

    /**
     * Maps GUI keys to the core's own setting names, which differ from them; for example
     * can_attack becomes "damage" and night_vision becomes "night-vision".
     */
    private void handleAction(Player player, String key, boolean rightClick, boolean leftClick) {
        UUID uuid = player.getUniqueId();
        switch (key) {
            case "vanish_toggle" -> {
                // A right click runs the command as the player: "vanish fakejoin" while vanished
                // and "vanish fakeleave" while visible. Any other click toggles vanish.
                if (rightClick) {
                    player.performCommand(core.isVanished(player) ? "vanish fakejoin" : "vanish fakeleave");
                } else {
                    core.toggleVanish(player);
                }
                // Closes the menu for both click types; onInventoryClick relies on this and does
                // not reopen it.
                player.closeInventory();
            }
            case "staff_mode" -> {
                // A right click forces staff mode on, and the caller then closes the menu. Any
                // other click flips only the auto-staff-mode setting.
                if (rightClick) core.setStaffMode(player, true);
                else core.toggleSetting(uuid, "auto-staff-mode");
            }
            case "global_sync" -> {
                // With the proxy integration disabled, the player only gets a message and global
                // vanish is left as it was.
                if (!plugin.getProxyManager().isEnabled()) {
                    player.sendMessage(plugin.getConfigManager().getMessage("errors.proxy-disabled"));
                } else {
                    core.toggleGlobalVanish(player);
                }
            }
            case "vanish_chat" -> core.toggleVanishChat(uuid);
            case "silent_chest" -> {
                if (!plugin.isProtocolLibEnabled()) {
                    player.sendMessage(plugin.getConfigManager().getMessage("errors.protocollib-required"));
                } else {
                    core.toggleSetting(uuid, "silent-chest");
                }
            }
            case "can_pickup" -> core.toggleSetting(uuid, "pickup");
            case "can_interact" -> core.toggleSetting(uuid, "interact");
            case "teleport_back" -> core.toggleSetting(uuid, "teleport-back");
            case "silent_join" -> core.toggleSetting(uuid, "silent-join");
            case "silent_leave" -> core.toggleSetting(uuid, "silent-leave");
            case "fake_announce" -> core.toggleSetting(uuid, "fake-announce");
            case "auto_vanish" -> core.toggleSetting(uuid, "auto-vanish");
            case "can_attack" -> core.toggleSetting(uuid, "damage");
            case "night_vision" -> core.toggleSetting(uuid, "night-vision");
            case "silent_freeze" -> core.toggleSetting(uuid, "silent-freeze");
            // After this toggle the caller reopens the menu, and openGUI then builds the layout
            // from whatever advancedMode now holds.
            case "vanish_mode" -> {
                core.toggleSetting(uuid, "vanish-mode");
            }
        }
    }

    /**
     * A drag can place items across several slots without firing a click event, so it has to be
     * cancelled on its own.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onInventoryDrag(InventoryDragEvent event) {
        if (event.getInventory().getHolder() instanceof VanishGUIHolder) event.setCancelled(true);
    }

    /**
     * Paints every slot that has no item: outer-edge slots get blue panes and inner ones grey. For
     * example, slot 17 counts as border because (17 + 1) % 9 == 0, slot 9 because 9 % 9 == 0, and
     * slot 20 gets the grey filler.
     */
    private void fillGlassBorder(Inventory inv, Player player) {
        // On legacy versions both panes resolve to the same STAINED_GLASS_PANE material with
        // default data, so border and filler look alike there.
        ItemStack filler = createItem(getMat("GRAY_STAINED_GLASS_PANE", "STAINED_GLASS_PANE"), " ");
        ItemStack border = createItem(getMat("BLUE_STAINED_GLASS_PANE", "STAINED_GLASS_PANE"), " ");

        boolean advanced = core.getSettings(player.getUniqueId()).advancedMode;
        // These slots hold items in both modes; 23 is added only in advanced mode, where
        // can_attack sits there, so in normal mode it gets glass.
        Set<Integer> activeSafeSlots = new HashSet<>(Arrays.asList(10, 12, 14, 16, 19, 25, 4, 49));
        if (advanced) activeSafeSlots.add(23);

        // Slots reserved for advanced features (filled with glass in normal mode)
        List<Integer> restrictedSlots = Arrays.asList(21, 28, 30, 32, 34, 47, 51);

        for (int i = 0; i < inv.getSize(); i++) {
            if (activeSafeSlots.contains(i)) continue;
            // In normal mode the advanced-only slots fall through and are covered with glass.
            if (restrictedSlots.contains(i) && advanced) continue; // Keep slot free for the advanced item
            
            boolean isBorder = (i < 9) || (i >= 45) || (i % 9 == 0) || ((i + 1) % 9 == 0);
            inv.setItem(i, isBorder ? border : filler);
        }
    }

    /**
     * The one-space name makes the pane's tooltip appear empty, and the flags hide attribute,
     * enchantment and potion lines.
     */
    private ItemStack createItem(Material mat, String name) {
        if (mat == null) mat = Material.BARRIER;
        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(color(name));
            meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES, ItemFlag.HIDE_ENCHANTS, ItemFlag.HIDE_POTION_EFFECTS);
            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * matchMaterial returns null for names the running version doesn't know, so the legacy name is
     * tried next; the BARRIER fallback means this method never returns null.
     */
    private Material getMat(String modern, String legacy) {
        Material mat = Material.matchMaterial(modern);
        if (mat == null) mat = Material.matchMaterial(legacy);
        return mat != null ? mat : Material.BARRIER;
    }

    /**
     * Tries the modern sound name and then the legacy one; if neither resolves, the click is
     * silent rather than throwing.
     */
    private void playClick(Player p) {
        Sound sound = null;
        try {
            sound = Sound.valueOf("UI_BUTTON_CLICK");
        } catch (Exception e) {
            try { sound = Sound.valueOf("CLICK"); } catch (Exception ignored) {}
        }
        // Half volume; pitch 1.2 gives a higher click than the 0.8 used for errors.
        if (sound != null) p.playSound(p.getLocation(), sound, 0.5f, 1.2f);
    }

    /**
     * Same modern-then-legacy lookup as playClick, with a villager "no" sound.
     */
    private void playError(Player p) {
        Sound sound = null;
        try {
            sound = Sound.valueOf("ENTITY_VILLAGER_NO");
        } catch (Exception e) {
            try { sound = Sound.valueOf("VILLAGER_NO"); } catch (Exception ignored) {}
        }
        if (sound != null) p.playSound(p.getLocation(), sound, 0.5f, 0.8f);
    }

    /**
     * Turns '&' color codes into the section-sign codes that Minecraft displays.
     */
    private String color(String msg) {
        return ChatColor.translateAlternateColorCodes('&', msg);
    }
}
