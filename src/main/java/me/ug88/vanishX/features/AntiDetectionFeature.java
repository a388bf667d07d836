/*
 * Hides vanished players from other players and from mobs by reacting to Bukkit events. It removes
 * them from server-list pings and cancels lookup commands aimed at them. It filters their names
 * out of tab completion and blocks mob targeting and damage from living attackers. It blanks their
 * advancement announcements and cancels game events and damage involving them. Six of the nine
 * handlers first read an "anti-detection." config toggle that defaults to true, and each handler
 * asks VanishCore for vanish state or visibility. purgeNearbyAggro is called directly rather than
 * by an event, and clears targets that mobs already hold.
 */
package me.ug88.vanishX.features;

import java.util.Iterator;
import java.util.Set;

import me.ug88.vanishX.VanishX;
import me.ug88.vanishX.core.VanishCore;

import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityTargetEvent;
import org.bukkit.event.entity.EntityTargetLivingEntityEvent;
import org.bukkit.event.player.PlayerAdvancementDoneEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.server.ServerListPingEvent;
import org.bukkit.event.server.TabCompleteEvent;
import org.bukkit.event.world.GenericGameEvent;

public class AntiDetectionFeature implements Listener {

    private final VanishX plugin;
    private final VanishCore core;

    /**
     * Matched against the command name after it is lowercased and any "namespace:" prefix is cut
     * off, so "/Essentials:Seen" is checked as "seen".
     */
    private static final Set<String> BLOCKED_COMMANDS = Set.of(
        "seen", "whois", "about", "pl", "plugins", "ver", "version",
        "icanhasbukkit", "essentials:seen", "essentials:whois"
    );

    public AntiDetectionFeature(VanishX plugin, VanishCore core) {
        this.plugin = plugin;
        this.core = core;
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPing(ServerListPingEvent event) {
        if (!plugin.getConfigManager().getBool("anti-detection.hide-player-count", true)) return;

        // Removing through the event's iterator drops the player from what the ping reports. If
        // the server's list cannot be changed, the ping goes out unaltered.
        try {
            Iterator<Player> it = event.iterator();
            while (it.hasNext()) {
                Player p = it.next();
                if (core.isVanished(p)) {
                    it.remove();
                }
            }
        } catch (UnsupportedOperationException e) {
            // player list cannot be modified on this server
        }
    }

    @EventHandler(priority = EventPriority.LOW)
    public void onCommand(PlayerCommandPreprocessEvent event) {
        if (!plugin.getConfigManager().getBool("anti-detection.block-detection-commands", true)) return;

        Player player = event.getPlayer();
        if (player.hasPermission("vanish.admin") || player.hasPermission("vanish.bypass")) return;

        // Trace: "/Essentials:Seen Bob" becomes cmd "essentials:seen bob", baseCmd "seen", and
        // parts[1] "bob". Bukkit's getPlayerExact ignores case, so the lowercased name still
        // resolves.
        String cmd = event.getMessage().toLowerCase().substring(1);
        String baseCmd = cmd.split(" ")[0].split(":").length > 1 ? cmd.split(" ")[0].split(":")[1] : cmd.split(" ")[0];

        if (BLOCKED_COMMANDS.contains(baseCmd)) {
            String[] parts = cmd.split(" ");
            // A command with no argument, such as "/plugins", is never cancelled. Cancelling needs
            // an online vanished target the sender cannot see, and the not-found message makes
            // that target look offline.
            if (parts.length > 1) {
                Player target = plugin.getServer().getPlayerExact(parts[1]);
                if (target != null && core.isVanished(target) && !core.canSee(player, target)) {
                    event.setCancelled(true);
                    player.sendMessage(plugin.getConfigManager().getMessage("errors.player-not-found"));
                }
            }
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onTabComplete(TabCompleteEvent event) {
        if (!plugin.getConfigManager().getBool("anti-detection.block-tab-completion", true)) return;
        // Only player senders are filtered, so the console gets every completion.
        if (!(event.getSender() instanceof Player player)) return;
        if (core.hasPermissionBypass(player)) return;

        event.getCompletions().removeIf(completion -> {
            // Only completions that exactly name an online player can be removed; null, empty and
            // partial strings stay.
            if (completion == null || completion.isEmpty()) return false;
            Player target = plugin.getServer().getPlayerExact(completion);
            return target != null && core.isVanished(target) && !core.canSee(player, target);
        });
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onEntityTarget(EntityTargetEvent event) {
        if (!plugin.getConfigManager().getBool("anti-detection.prevent-mob-targeting", true)) return;
        if (event.getTarget() instanceof Player target) {
            if (core.isVanished(target)) event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onEntityTargetLiving(EntityTargetLivingEntityEvent event) {
        if (!plugin.getConfigManager().getBool("anti-detection.prevent-mob-targeting", true)) return;
        if (event.getTarget() instanceof Player target) {
            if (core.isVanished(target)) {
                event.setCancelled(true);
                // The target is also nulled, so if the cancellation were undone later, the mob
                // would still get no player to chase.
                event.setTarget(null);
            }
        }
    }

    /**
     * getNearbyEntities takes half-extents, so this scans a 128-block cube centred on the player.
     * Only Mob instances currently aimed at this player lose their target.
     */
    public void purgeNearbyAggro(Player player) {
        int radius = 64;
        player.getNearbyEntities(radius, radius, radius).forEach(entity -> {
            if (entity instanceof Mob mob) {
                if (mob.getTarget() != null && mob.getTarget().equals(player)) {
                    mob.setTarget(null);
                }
            }
        });
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onMobAttack(EntityDamageByEntityEvent event) {
        if (event.getEntity() instanceof Player victim) {
            // Only a living damager, such as a mob or another player, counts here.
            if (core.isVanished(victim) && event.getDamager() instanceof LivingEntity) {
                event.setCancelled(true);
            }
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onAdvancement(PlayerAdvancementDoneEvent event) {
        if (!plugin.getConfigManager().getBool("anti-detection.block-advancements", true)) return;
        if (core.isVanished(event.getPlayer())) {
            // A null message announces nothing; servers without Paper's message(Component) lack it.
            try { event.message(null); } catch (NoSuchMethodError ignored) {}
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onGameEvent(GenericGameEvent event) {
        // Covers every game event whose source entity is a vanished player, such as the vibrations
        // sculk sensors react to.
        if (event.getEntity() instanceof Player player && core.isVanished(player)) {
            event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onEntityDamage(EntityDamageEvent event) {
        // Cancels all damage to a vanished player, whatever the cause, with no config toggle.
        if (event.getEntity() instanceof Player player) {
            if (core.isVanished(player)) {
                event.setCancelled(true);
            }
        }
    }
}
