// Part of the stand-in Paper 1.20.4 server (stubs/, see README): not the real API.
package standin;

import java.util.Comparator;
import java.util.UUID;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityTargetEvent.TargetReason;
import org.bukkit.event.entity.EntityTargetLivingEntityEvent;

/** A hostile mob: it looks for the closest player it can attack and targets it unless the event is cancelled. */
public class StandinMob extends StandinLiving implements Mob {
    private LivingEntity target;

    StandinMob(StandinServer server, String name, Location location) {
        super(server, UUID.randomUUID(), name, location);
    }

    /** Set by a plug-in: no event, as on a server. */
    @Override public void setTarget(LivingEntity target) { this.target = target; }
    @Override public LivingEntity getTarget() { return target; }

    /** The closest player within 16 blocks in survival or adventure mode becomes the target; returns it. */
    public LivingEntity seek() {
        Player closest = getNearbyEntities(16, 16, 16).stream()
                .filter(e -> e instanceof Player p && (p.getGameMode() == GameMode.SURVIVAL || p.getGameMode() == GameMode.ADVENTURE))
                .map(e -> (Player) e).min(Comparator.comparingDouble(p -> p.getLocation().distanceSquared(location))).orElse(null);
        if (closest == null) return target;
        EntityTargetLivingEntityEvent event = new EntityTargetLivingEntityEvent(this, closest, TargetReason.CLOSEST_PLAYER);
        server.getPluginManager().callEvent(event);
        if (!event.isCancelled()) target = event.getTarget();
        return target;
    }
}
