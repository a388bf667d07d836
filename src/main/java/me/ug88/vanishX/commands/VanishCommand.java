/*
 * Handles the /vanish command and its tab completion for a Bukkit plugin. onCommand lowercases the
 * first argument and uses a switch to send it to one private handler per subcommand. With no
 * arguments it toggles the sender's own vanish. A word that matches no subcommand is tried as an
 * online player's name before the command falls back to the help pages. Each handler first checks
 * permission through requirePerm, and handlers that act on the sender then require a Player,
 * answering other senders through requirePlayerMsg. State changes go to VanishCore and the
 * plugin's staff-mode feature, and all configurable text comes from the config manager through
 * msg.
 */
package me.ug88.vanishX.commands;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import me.ug88.vanishX.VanishX;
import me.ug88.vanishX.core.VanishCore;
import me.ug88.vanishX.features.StaffModeFeature;
import me.ug88.vanishX.managers.SettingsManager;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Serves as both executor and tab completer, so the subcommand words offered in onTabComplete
 * should track the switch cases in onCommand when either changes.
 */
public class VanishCommand implements CommandExecutor, TabCompleter {

    /**
     * The plugin gives access to the config messages, GUI, proxy manager, staff tools and
     * staff-mode feature; core holds the vanish, staff-mode and global-vanish state and the
     * per-player settings.
     */
    private final VanishX plugin;
    private final VanishCore core;

    public VanishCommand(VanishX plugin, VanishCore core) {
        this.plugin = plugin;
        this.core = core;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // With no arguments the command behaves exactly like "/vanish toggle".
        if (args.length == 0)
            return handleToggle(sender);

        // Lowercasing makes subcommand words case-insensitive, so "/vanish TP" reaches handleTP;
        // later arguments such as player names are passed on as typed.
        String sub = args[0].toLowerCase();

        // Several words share one handler, for example "tp" and "teleport", or "ec" and
        // "enderchest"; the only non-true results come from requirePlayerMsg.
        return switch (sub) {
            case "toggle" -> handleToggle(sender);
            case "staff" -> handleStaffMode(sender);
            case "global" -> handleGlobalVanish(sender);
            case "reload" -> handleReload(sender);
            case "setting", "gui" -> handleSettings(sender);
            case "chat" -> handleChat(sender);
            case "add" -> handleAdd(sender, args);
            case "remove" -> handleRemove(sender, args);
            case "check" -> handleCheck(sender, args);
            case "list" -> handleList(sender);
            case "freeze" -> handleFreeze(sender, args);
            case "unfreeze" -> handleUnfreeze(sender, args);
            case "follow" -> handleFollow(sender, args);
            case "tp", "teleport" -> handleTP(sender, args);
            case "inspect", "inv" -> handleInspect(sender, args);
            case "ec", "enderchest" -> handleEnderChest(sender, args);
            case "randomtp", "rtp" -> handleRandomTP(sender);
            case "fakeleave" -> handleFakeLeave(sender);
            case "fakejoin" -> handleFakeJoin(sender);
            case "mode" -> handleMode(sender, args);
            case "info" -> handleInfo(sender);
            case "perms", "permissions" -> {
                sendPermissionsHelp(sender);
                yield true;
            }
            case "help", "?" -> {
                sendHelp(sender, args);
                yield true;
            }
            // Any other first word, including a player name, goes to handleOther.
            default -> handleOther(sender, args);
        };
    }

    /**
     * As in every handler, the permission check comes before the Player check, so a console
     * without permission gets the no-permission message rather than the player-only one.
     */
    private boolean handleToggle(CommandSender sender) {
        if (!requirePerm(sender, "vanishx.command.toggle", "vanish.use"))
            return true;
        if (sender instanceof Player player) {
            core.toggleVanish(player);
            return true;
        }
        return requirePlayerMsg(sender);
    }

    private boolean handleStaffMode(CommandSender sender) {
        if (!requirePerm(sender, "vanishx.command.staff", "vanish.staff"))
            return true;
        if (sender instanceof Player player) {
            core.toggleStaffMode(player);
            return true;
        }
        return requirePlayerMsg(sender);
    }

    /**
     * Uses the same permission as the settings GUI. With a second argument, "advanced" or "admin"
     * selects advanced mode and "normal" or "lite" selects normal mode; any other word prints
     * usage and changes nothing.
     */
    private boolean handleMode(CommandSender sender, String[] args) {
        if (!requirePerm(sender, "vanishx.command.setting", "vanish.use"))
            return true;
        if (sender instanceof Player player) {
            SettingsManager.PlayerSettings s = core.getSettings(player.getUniqueId());
            boolean targetAdvanced;

            if (args.length > 1) {
                String arg = args[1].toLowerCase();
                if (arg.equals("advanced") || arg.equals("admin")) {
                    targetAdvanced = true;
                } else if (arg.equals("normal") || arg.equals("lite")) {
                    targetAdvanced = false;
                } else {
                    sendInvalidUsage(player, "/vanish mode <advanced|normal>");
                    return true;
                }
            } else {
                // With no second argument the mode flips: a player now in advanced mode switches
                // to normal, and the reverse.
                targetAdvanced = !s.advancedMode;
            }

            core.setVanishMode(player, targetAdvanced);
            return true;
        }
        return requirePlayerMsg(sender);
    }

    /**
     * Forces another online player into vanish; unlike handleOther it never toggles, so a target
     * who is already vanished gets an error and no state change.
     */
    private boolean handleAdd(CommandSender sender, String[] args) {
        if (!requirePerm(sender, "vanishx.command.others", "vanish.others"))
            return true;
        if (args.length < 2) {
            sendInvalidUsage(sender, "/vanish add <player>");
            return true;
        }

        // A null result means no online player matched the name, which covers offline players.
        Player target = Bukkit.getPlayer(args[1]);
        if (target == null) {
            sender.sendMessage(msg("errors.player-not-found"));
            return true;
        }

        if (core.isVanished(target)) {
            sender.sendMessage(msg("errors.already-vanished"));
            return true;
        }

        core.setVanished(target, true);
        sender.sendMessage(msg("commands.add.success", "%player%", target.getName()));
        return true;
    }

    /**
     * Mirror of handleAdd: only a vanished target can be made visible here, and a visible one
     * produces an error.
     */
    private boolean handleRemove(CommandSender sender, String[] args) {
        if (!requirePerm(sender, "vanishx.command.others", "vanish.others"))
            return true;
        if (args.length < 2) {
            sendInvalidUsage(sender, "/vanish remove <player>");
            return true;
        }

        Player target = Bukkit.getPlayer(args[1]);
        if (target == null) {
            sender.sendMessage(msg("errors.player-not-found"));
            return true;
        }

        if (!core.isVanished(target)) {
            sender.sendMessage(msg("errors.already-visible"));
            return true;
        }

        core.setVanished(target, false);
        sender.sendMessage(msg("commands.remove.success", "%player%", target.getName()));
        return true;
    }

    private boolean handleSettings(CommandSender sender) {
        if (!requirePerm(sender, "vanishx.command.setting", "vanish.use"))
            return true;
        if (sender instanceof Player player) {
            // Reached by both "setting" and "gui"; the GUI is opened for the sender only.
            plugin.getVanishGUI().openGUI(player);
            return true;
        }
        return requirePlayerMsg(sender);
    }

    /**
     * Global vanish is refused while the proxy manager reports itself disabled, before any state
     * is touched.
     */
    private boolean handleGlobalVanish(CommandSender sender) {
        if (!requirePerm(sender, "vanishx.command.global", "vanish.global"))
            return true;
        if (sender instanceof Player player) {
            if (!plugin.getProxyManager().isEnabled()) {
                player.sendMessage(msg("errors.proxy-disabled"));
                return true;
            }
            core.toggleGlobalVanish(player);
            // The state is read back by UUID after the toggle, so the message reports what
            // toggleGlobalVanish actually left.
            player.sendMessage(core.isGlobalVanish(player.getUniqueId()) ? msg("commands.global.enabled")
                    : msg("commands.global.disabled"));
            return true;
        }
        return requirePlayerMsg(sender);
    }

    /**
     * Needs no Player, so it also works from the console.
     */
    private boolean handleReload(CommandSender sender) {
        if (!requirePerm(sender, "vanishx.command.reload", "vanish.admin"))
            return true;
        // Configuration is reloaded first and the per-player settings cache cleared afterwards, so
        // cached settings from before the reload are dropped.
        plugin.getConfigManager().reloadAll();
        plugin.getSettingsManager().clearCache();
        // Every online player still in staff mode is handed the staff tools again by giveTools.
        for (Player online : Bukkit.getOnlinePlayers()) {
            if (core.isStaffMode(online))
                plugin.getStaffTools().giveTools(online);
        }
        sender.sendMessage(msg("commands.reload.success"));
        return true;
    }

    private boolean handleChat(CommandSender sender) {
        if (!requirePerm(sender, "vanishx.command.chat", "vanish.use"))
            return true;
        if (sender instanceof Player player) {
            core.toggleVanishChat(player.getUniqueId());
            return true;
        }
        return requirePlayerMsg(sender);
    }

    /**
     * Read-only report for any online player, built from three separate lookups in core; the
     * global flag is looked up by UUID.
     */
    private boolean handleCheck(CommandSender sender, String[] args) {
        if (!requirePerm(sender, "vanishx.command.check", "vanish.see"))
            return true;
        if (args.length < 2) {
            sendInvalidUsage(sender, "/vanish check <player>");
            return true;
        }
        Player target = Bukkit.getPlayer(args[1]);
        if (target == null) {
            sender.sendMessage(msg("errors.player-not-found"));
            return true;
        }
        UUID uuid = target.getUniqueId();
        sender.sendMessage("\u00a76\u00a7m\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501");
        sender.sendMessage("§6 Vanish Check: §e" + target.getName());
        sender.sendMessage("\u00a76\u00a7m\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501");
        sender.sendMessage("§7 Vanished: " + (core.isVanished(target) ? "§a✔ Yes" : "§c✘ No"));
        sender.sendMessage("§7 Staff Mode: " + (core.isStaffMode(target) ? "§a✔ Yes" : "§c✘ No"));
        sender.sendMessage("§7 Global: " + (core.isGlobalVanish(uuid) ? "§a✔ Yes" : "§c✘ No"));
        sender.sendMessage("\u00a76\u00a7m\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501");
        return true;
    }

    private boolean handleList(CommandSender sender) {
        if (!requirePerm(sender, "vanishx.command.list", "vanish.see"))
            return true;
        // Lists every UUID core tracks as vanished, whether or not that player is online on this
        // server.
        Set<UUID> vanished = core.getVanishedPlayers();
        List<String> names = vanished.stream()
                .map(uuid -> {
                    Player p = Bukkit.getPlayer(uuid);
                    // An offline UUID is shown by its first eight characters, e.g.
                    // "123e4567-e89b-12d3-a456-426614174000" appears as "123e4567".
                    return p != null ? p.getName() : uuid.toString().substring(0, 8);
                })
                .collect(Collectors.toList());

        sender.sendMessage("\u00a76\u00a7m\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501");
        sender.sendMessage("§6 Vanished Players §7(" + names.size() + ")");
        sender.sendMessage("\u00a76\u00a7m\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501");
        if (names.isEmpty()) {
            sender.sendMessage("§7 No players are currently vanished.");
        } else {
            // Names are joined with a colored separator, so two names A and B print as "A, B" with
            // the names in one color and the comma in another.
            sender.sendMessage("§e " + String.join("§7, §e", names));
        }
        return true;
    }

    /**
     * The sender must be a player and may not target themselves; toggleFreeze decides whether the
     * target ends up frozen or released.
     */
    private boolean handleFreeze(CommandSender sender, String[] args) {
        if (!requirePerm(sender, "vanishx.command.freeze", "vanish.staff"))
            return true;
        if (sender instanceof Player player) {
            if (args.length < 2) {
                sendInvalidUsage(sender, "/vanish freeze <player>");
                return true;
            }
            Player target = Bukkit.getPlayer(args[1]);
            if (target == null) {
                sender.sendMessage(msg("errors.player-not-found"));
                return true;
            }
            if (target.equals(player)) {
                sender.sendMessage(msg("errors.cannot-target-self"));
                return true;
            }
            plugin.getStaffModeFeature().toggleFreeze(player, target);
            return true;
        }
        return requirePlayerMsg(sender);
    }

    private boolean handleUnfreeze(CommandSender sender, String[] args) {
        if (!requirePerm(sender, "vanishx.command.freeze", "vanish.staff"))
            return true;
        if (sender instanceof Player player) {
            // Without a name the feature releases whatever target unfreezeLastTarget holds for
            // this staff member.
            if (args.length < 2) {
                plugin.getStaffModeFeature().unfreezeLastTarget(player);
                return true;
            }
            Player target = Bukkit.getPlayer(args[1]);
            if (target == null) {
                sender.sendMessage(msg("errors.player-not-found"));
                return true;
            }
            plugin.getStaffModeFeature().unfreezeByTarget(player, target);
            return true;
        }
        return requirePlayerMsg(sender);
    }

    /**
     * Advanced mode is checked before the arguments, so a normal-mode player gets the mode error
     * even when the usage is also wrong.
     */
    private boolean handleTP(CommandSender sender, String[] args) {
        if (!requirePerm(sender, "vanishx.command.tp", "vanish.others"))
            return true;
        if (sender instanceof Player player) {
            if (!core.getSettings(player.getUniqueId()).advancedMode) {
                sender.sendMessage(msg("errors.advanced-mode-required"));
                return true;
            }
            if (args.length < 2) {
                sendInvalidUsage(sender, "/vanish tp <player>");
                return true;
            }
            Player target = Bukkit.getPlayer(args[1]);
            if (target == null) {
                sender.sendMessage(msg("errors.player-not-found"));
                return true;
            }
            if (target.equals(player)) {
                sender.sendMessage(msg("errors.cannot-target-self"));
                return true;
            }
            // The sender is vanished before teleporting, so they arrive at the target's location
            // already hidden; setVanished itself sends the vanish message.
            if (!core.isVanished(player)) {
                core.setVanished(player, true);
            }
            player.teleport(target.getLocation());
            player.sendMessage(msg("commands.tp.success", "%player%", target.getName()));
            return true;
        }
        return requirePlayerMsg(sender);
    }

    /**
     * With no name, the command ends a running follow or, if none is running, prints usage. A new
     * follow is refused while one is running, so switching targets takes "/vanish follow" once to
     * stop and then again with the new name.
     */
    private boolean handleFollow(CommandSender sender, String[] args) {
        if (!requirePerm(sender, "vanishx.command.follow", "vanish.staff"))
            return true;
        if (sender instanceof Player player) {
            StaffModeFeature sm = plugin.getStaffModeFeature();
            if (!core.getSettings(player.getUniqueId()).advancedMode) {
                sender.sendMessage(msg("errors.advanced-mode-required"));
                return true;
            }
            if (args.length < 2) {
                if (sm.isFollowing(player))
                    sm.stopFollowing(player);
                else
                    sendInvalidUsage(sender, "/vanish follow <player>");
                return true;
            }
            if (sm.isFollowing(player)) {
                sender.sendMessage(msg("errors.already-following"));
                return true;
            }
            // The follow check comes before the name lookup, so a following sender gets the
            // already-following error even for an unknown name.
            Player target = Bukkit.getPlayer(args[1]);
            if (target == null) {
                sender.sendMessage(msg("errors.player-not-found"));
                return true;
            }
            if (target.equals(player)) {
                sender.sendMessage(msg("errors.cannot-target-self"));
                return true;
            }
            sm.startFollowing(player, target);
            return true;
        }
        return requirePlayerMsg(sender);
    }

    /**
     * Same advanced-mode rule as tp and follow, but unlike them the sender may name themselves as
     * the target.
     */
    private boolean handleInspect(CommandSender sender, String[] args) {
        if (!requirePerm(sender, "vanishx.command.inspect", "vanish.staff"))
            return true;
        if (sender instanceof Player player) {
            if (!core.getSettings(player.getUniqueId()).advancedMode) {
                sender.sendMessage(msg("errors.advanced-mode-required"));
                return true;
            }
            if (args.length < 2) {
                sendInvalidUsage(sender, "/vanish inspect <player>");
                return true;
            }
            Player target = Bukkit.getPlayer(args[1]);
            if (target == null) {
                sender.sendMessage(msg("errors.player-not-found"));
                return true;
            }
            plugin.getStaffModeFeature().inspectInventory(player, target);
            return true;
        }
        return requirePlayerMsg(sender);
    }

    /**
     * Shares the inspect permission and advanced-mode rule with handleInspect; only the opened
     * container differs.
     */
    private boolean handleEnderChest(CommandSender sender, String[] args) {
        if (!requirePerm(sender, "vanishx.command.inspect", "vanish.staff"))
            return true;
        if (sender instanceof Player player) {
            if (!core.getSettings(player.getUniqueId()).advancedMode) {
                sender.sendMessage(msg("errors.advanced-mode-required"));
                return true;
            }
            if (args.length < 2) {
                sendInvalidUsage(sender, "/vanish ec <player>");
                return true;
            }
            Player target = Bukkit.getPlayer(args[1]);
            if (target == null) {
                sender.sendMessage(msg("errors.player-not-found"));
                return true;
            }
            plugin.getStaffModeFeature().inspectEnderChest(player, target);
            return true;
        }
        return requirePlayerMsg(sender);
    }

    /**
     * Takes no target; the same auto-vanish step as handleTP runs before randomTeleport picks the
     * destination.
     */
    private boolean handleRandomTP(CommandSender sender) {
        if (!requirePerm(sender, "vanishx.command.rtp", "vanish.staff"))
            return true;
        if (sender instanceof Player player) {
            if (!core.getSettings(player.getUniqueId()).advancedMode) {
                sender.sendMessage(msg("errors.advanced-mode-required"));
                return true;
            }
            if (!core.isVanished(player)) {
                core.setVanished(player, true);
            }
            plugin.getStaffModeFeature().randomTeleport(player);
            return true;
        }
        return requirePlayerMsg(sender);
    }

    /**
     * Allowed only while visible. The fake leave message is sent to every other online player
     * while the sender is still visible, and only then is the sender vanished.
     */
    private boolean handleFakeLeave(CommandSender sender) {
        if (!requirePerm(sender, "vanishx.command.fakeleave", "vanish.use"))
            return true;
        if (sender instanceof Player player) {
            if (core.isVanished(player)) {
                player.sendMessage(msg("errors.already-vanished"));
                return true;
            }
            String msg = msg("vanish.fake-leave", "%player%", player.getName());
            for (Player p : Bukkit.getOnlinePlayers()) {
                if (!p.equals(player)) {
                    p.sendMessage(msg);
                }
            }
            core.setVanished(player, true);
            player.sendMessage(msg("commands.fake-leave.success"));
            return true;
        }
        return requirePlayerMsg(sender);
    }

    private boolean handleFakeJoin(CommandSender sender) {
        if (!requirePerm(sender, "vanishx.command.fakejoin", "vanish.use"))
            return true;
        if (sender instanceof Player player) {
            if (!core.isVanished(player)) {
                player.sendMessage(msg("errors.already-visible"));
                return true;
            }
            // The message is built before the state changes; the sender becomes visible first and
            // the fake join message then goes to everyone except the sender.
            String msg = msg("vanish.fake-join", "%player%", player.getName());
            core.setVanished(player, false);
            for (Player p : Bukkit.getOnlinePlayers()) {
                if (!p.equals(player)) {
                    p.sendMessage(msg);
                }
            }
            player.sendMessage(msg("commands.fake-join.success"));
            return true;
        }
        return requirePlayerMsg(sender);
    }

    // Unknown subcommands are treated as a player name to toggle vanish for
    private boolean handleOther(CommandSender sender, String[] args) {
        // The permission check runs only when the word matches an online player. An unrecognised
        // word skips it and shows help page 1 to any sender, because sendHelp receives just the
        // word "help" and so no page number.
        Player target = Bukkit.getPlayer(args[0]);
        if (target != null) {
            if (!requirePerm(sender, "vanishx.command.others", "vanish.others"))
                return true;
            boolean was = core.isVanished(target);
            // Flips the target's current state; both sides are told the result, the sender with
            // the target's name and the target with the sender's name. Naming oneself toggles
            // one's own vanish but still needs the others permission.
            core.setVanished(target, !was);
            sender.sendMessage(
                    !was ? msg("commands.vanish.enabled-other", "%player%", target.getName())
                            : msg("commands.vanish.disabled-other", "%player%", target.getName()));
            target.sendMessage(
                    !was ? msg("commands.vanish.target-enabled", "%player%", sender.getName())
                            : msg("commands.vanish.target-disabled", "%player%", sender.getName()));
            return true;
        }
        sender.sendMessage(msg("prefix") + "§cUnknown subcommand! §7See usage details below:");
        sendHelp(sender, new String[] { "help" });
        return true;
    }

    /**
     * Fills %suggestion% in the configured invalid-usage message with the exact syntax to show.
     */
    private void sendInvalidUsage(CommandSender sender, String correctUsage) {
        sender.sendMessage(msg("errors.invalid-usage", "%suggestion%", correctUsage));
    }

    /**
     * No permission check; the version shown is read from the plugin description at runtime.
     */
    private boolean handleInfo(CommandSender sender) {
        sender.sendMessage(color("&8&m\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac"));
        sender.sendMessage(color("            &3&lVANISH&b&l-X &8| &fInformation"));
        sender.sendMessage(color("&8&m\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac"));
        sender.sendMessage(color(" &8» &7Product: &bVanish-X Premium"));
        sender.sendMessage(color(" &8» &7Version: &b" + plugin.getDescription().getVersion()));
        sender.sendMessage(color(" &8» &7Author: &bExampleDev"));
        sender.sendMessage(color(" &8» &7Modrinth: &bhttps://plugins.example/vanish-x"));
        sender.sendMessage(color(" &8» &7Alias: &b/v, /vx"));
        sender.sendMessage(color("&8&m\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac"));
        return true;
    }

    private void sendHelp(CommandSender sender, String[] args) {
        // Page defaults to 1, and a non-numeric second argument leaves it at 1.
        int page = 1;
        if (args.length > 1) {
            try {
                page = Integer.parseInt(args[1]);
            } catch (NumberFormatException ignored) {
            }
        }

        sender.sendMessage(color("&8&m\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac"));
        sender.sendMessage(color("            &3&lVANISH&b&l-X &8| &fCommands (Page " + page + "/3)"));
        sender.sendMessage(color("&8&m\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac"));

        // Any number other than 1 or 2, such as 0, -1 or 9, shows the third list, while the header
        // prints the number as given.
        if (page == 1) {
            sender.sendMessage(color(" &8» &b/vanish &8- &7Toggle your invisibility safely"));
            sender.sendMessage(color(" &8» &b/vanish mode &8- &7Swap between Advanced/Normal Engine"));
            sender.sendMessage(color(" &8» &b/vanish staff &8- &7Enter administrative duty with tools"));
            sender.sendMessage(color(" &8» &b/vanish setting &8- &7Open Stealth Control Panel"));
            sender.sendMessage(color(" &8» &b/vanish check <p> &8- &7Scan specific player's state"));
            sender.sendMessage(color(" &8» &b/vanish list &8- &7View all hidden players networks"));
            sender.sendMessage(color(""));
            sender.sendMessage(color(" &7Type &b/vanish help 2 &7for Tools & Trolls"));
        } else if (page == 2) {
            sender.sendMessage(color(" &8» &b/vanish tp <p> &8- &7Teleport to a target silently"));
            sender.sendMessage(color(" &8» &b/vanish inspect <p> &8- &7View player inventory live"));
            sender.sendMessage(color(" &8» &b/vanish ec <p> &8- &7View player enderchest live"));
            sender.sendMessage(color(" &8» &b/vanish rtp &8- &7Randomly teleport to a random player"));
            sender.sendMessage(color(" &8» &b/vanish freeze <p> &8- &7Freeze target physically"));
            sender.sendMessage(color(" &8» &b/vanish follow <p> &8- &7Stalk a target indefinitely"));
            sender.sendMessage(color(" &8» &b/vanish fakejoin/fakeleave &8- &7Broadcast fake network msgs"));
            sender.sendMessage(color(""));
            sender.sendMessage(color(" &7Type &b/vanish help 3 &7for Administration"));
        } else {
            sender.sendMessage(color(" &8» &b/vanish <player> &8- &7Toggle target's vanish state"));
            sender.sendMessage(color(" &8» &b/vanish add/remove <p> &8- &7Force target visibility"));
            sender.sendMessage(color(" &8» &b/vanish global &8- &7Network-level proxy invisibility"));
            sender.sendMessage(color(" &8» &b/vanish chat &8- &7Toggle isolated invisible chat"));
            sender.sendMessage(color(" &8» &b/vanish reload &8- &7Reload configurations dynamically"));
            sender.sendMessage(color(" &8» &b/vanish perms &8- &7View permission directory"));
        }

        sender.sendMessage(color("&8&m\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac"));
    }

    /**
     * Turns '&' codes into section-sign color codes, so "&b/vanish" becomes colored text; the
     * check, list and permissions output write section signs directly and skip this.
     */
    private String color(String msg) {
        return ChatColor.translateAlternateColorCodes('&', msg);
    }

    /**
     * Static text only: it needs no permission and does not reflect which nodes the sender
     * actually has.
     */
    private void sendPermissionsHelp(CommandSender sender) {
        sender.sendMessage("\u00a78\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501");
        sender.sendMessage(" §bVanish-X §3Permission Directory");
        sender.sendMessage("\u00a78\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501");

        sender.sendMessage(" §fCORE ACCESS");
        sender.sendMessage(" §8» §7vanishx.command.toggle §8- §fMain toggle");
        sender.sendMessage(" §8» §7vanishx.command.staff §8- §fStaff mode menu");
        sender.sendMessage(" §8» §7vanishx.command.setting §8- §fOpen settings GUI");
        sender.sendMessage("");

        sender.sendMessage(" §bSTAFF TOOLS");
        sender.sendMessage(" §8» §7vanishx.command.freeze §8- §fFreeze/Unfreeze");
        sender.sendMessage(" §8» §7vanishx.command.follow §8- §fStalk targets");
        sender.sendMessage(" §8» §7vanishx.command.inspect §8- §fView inventories");
        sender.sendMessage(" §8» §7vanishx.command.rtp §8- §fRandom teleport");
        sender.sendMessage("");

        sender.sendMessage(" §bVISIBILITY");
        sender.sendMessage(" §8» §7vanishx.see §8- §fBypass invisibility");
        sender.sendMessage(" §8» §7vanishx.command.list §8- §fList all hidden");
        sender.sendMessage(" §8» §7vanishx.command.check §8- §fCheck player state");
        sender.sendMessage("");

        sender.sendMessage(" §cADMINISTRATION");
        sender.sendMessage(" §8» §7vanishx.command.others §8- §fTarget other players");
        sender.sendMessage(" §8» §7vanishx.command.reload §8- §fReload system");
        sender.sendMessage(" §8» §7vanishx.admin §8- §cFull Master Access");
        sender.sendMessage("\u00a78\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501");
    }

    /**
     * Passes if the sender has any of three nodes: the new one, the legacy one, or vanishx.admin,
     * so a sender holding only vanish.staff passes the freeze check. On failure it sends the
     * no-permission message and returns false, and callers then return true so Bukkit adds nothing
     * more.
     */
    private boolean requirePerm(CommandSender sender, String perm, String legacy) {
        if (sender.hasPermission(perm) || sender.hasPermission(legacy) || sender.hasPermission("vanishx.admin"))
            return true;
        sender.sendMessage(msg("errors.no-permission"));
        return false;
    }

    /**
     * Tells a non-player that the subcommand needs a player, and the false it returns goes from
     * the handler through onCommand to Bukkit, which then also sends the command's registered
     * usage text.
     */
    private boolean requirePlayerMsg(CommandSender sender) {
        sender.sendMessage(msg("errors.player-only"));
        return false;
    }

    /**
     * Java picks this fixed-arity overload for a single argument, so calls without placeholders
     * never reach the varargs form.
     */
    private String msg(String path) {
        return plugin.getConfigManager().getMessage(path);
    }

    /**
     * Placeholders are given as key and value in turn, e.g. msg("commands.tp.success", "%player%",
     * name), and are passed through to getMessage as given.
     */
    private String msg(String path, Object... placeholders) {
        return plugin.getConfigManager().getMessage(path, placeholders);
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> completions = new ArrayList<>();

        // For the first argument everyone gets the base list; staff tools, global and reload are
        // added only for the matching new-style permission nodes, and info is always last.
        // Matching is a case-insensitive prefix test, so "f" gives fakejoin and fakeleave, plus
        // freeze and follow for holders of vanishx.command.staff.
        if (args.length == 1) {
            List<String> subs = new ArrayList<>(Arrays.asList(
                    "toggle", "setting", "mode", "chat", "check", "list", "help", "add", "remove", "perms", "fakejoin",
                    "fakeleave"));
            if (sender.hasPermission("vanishx.command.staff"))
                subs.addAll(
                        Arrays.asList("staff", "freeze", "unfreeze", "follow", "tp", "inspect", "ec", "rtp"));
            if (sender.hasPermission("vanishx.command.global"))
                subs.add("global");
            if (sender.hasPermission("vanishx.command.reload"))
                subs.add("reload");
            subs.add("info");
            String prefix = args[0].toLowerCase();
            subs.stream().filter(s -> s.toLowerCase().startsWith(prefix)).forEach(completions::add);
        }

        if (args.length == 2) {
            String sub = args[0].toLowerCase();
            // Help pages are offered with no prefix filtering, and returning here skips the other
            // second-argument cases.
            if (sub.equals("help")) {
                completions.add("1");
                completions.add("2");
                completions.add("3");
                return completions;
            }

            // Only vanished online players are suggested for remove, matching what handleRemove
            // accepts.
            if (sub.equals("remove")) {
                String prefix = args[1].toLowerCase();
                Bukkit.getOnlinePlayers().stream()
                        .filter(core::isVanished)
                        .map(Player::getName)
                        .filter(n -> n.toLowerCase().startsWith(prefix))
                        .forEach(completions::add);
                return completions;
            }

            // These subcommands suggest every online player whose name starts with the typed
            // prefix, the sender and vanished players included.
            Set<String> needsPlayer = Set.of("check", "freeze", "unfreeze", "follow", "tp", "inspect", "ec",
                    "enderchest", "add");
            if (needsPlayer.contains(args[0].toLowerCase())) {
                String prefix = args[1].toLowerCase();
                Bukkit.getOnlinePlayers().stream()
                        .map(Player::getName).filter(n -> n.toLowerCase().startsWith(prefix))
                        .forEach(completions::add);
            }
            // "mode" is not in the player set, so its only suggestions are the two mode words that
            // match the prefix.
            if (sub.equals("mode")) {
                String prefix = args[1].toLowerCase();
                Arrays.asList("advanced", "normal").stream()
                        .filter(s -> s.startsWith(prefix))
                        .forEach(completions::add);
            }
        }
        // A third or later argument falls through both branches and gets an empty list.
        return completions;
    }
}
