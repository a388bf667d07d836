// Part of the stand-in Paper 1.20.4 server (stubs/, see README): not the real API.
package org.bukkit.event.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.ThrownPotion;

/**
 * A splash potion landing. The map gives each entity it reaches an intensity (0 to 1); only
 * setIntensity changes who is reached, since getAffectedEntities returns a new list.
 */
public class PotionSplashEvent extends ProjectileHitEvent {

    private final Map<LivingEntity, Double> affectedEntities;

    public PotionSplashEvent(ThrownPotion potion, Entity hitEntity, Block hitBlock, BlockFace hitFace,
                             Map<LivingEntity, Double> affectedEntities) {
        super(potion, hitEntity, hitBlock, hitFace);
        this.affectedEntities = affectedEntities;
    }

    public ThrownPotion getPotion() {
        return (ThrownPotion) getEntity();
    }

    public Collection<LivingEntity> getAffectedEntities() {
        return new ArrayList<>(affectedEntities.keySet());
    }

    public double getIntensity(LivingEntity entity) {
        Double intensity = affectedEntities.get(entity);
        return intensity == null ? 0.0 : intensity;
    }

    /** An intensity of 0 or less takes the entity out of the splash. */
    public void setIntensity(LivingEntity entity, double intensity) {
        if (intensity <= 0.0) {
            affectedEntities.remove(entity);
        } else {
            affectedEntities.put(entity, Math.min(intensity, 1.0));
        }
    }
}
