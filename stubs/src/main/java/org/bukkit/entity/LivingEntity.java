// Paper API stand-in: an entity with health that can be damaged and die.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.projectiles.ProjectileSource;

/**
 * Kept only for toString; Paper uses it to decide whether a mob despawns far from players.
 */
public class LivingEntity extends Entity implements ProjectileSource {
    private double health;
    private boolean removeWhenFarAway = true;

    public LivingEntity(EntityType type, UUID id) {
        super(type, id);
        health = type.health;
    }

    public Location getEyeLocation() { return getLocation().add(0, getHeight() * 0.85, 0); }
    public double getHealth() { return health; }
    public void setRemoveWhenFarAway(boolean removeWhenFarAway) { this.removeWhenFarAway = removeWhenFarAway; }

    /** Fires the event, applies its damage unless cancelled, and dies at 0 health. */
    public void damage(double amount, Entity source) {
        EntityDamageByEntityEvent event = new EntityDamageByEntityEvent(source, this, amount);
        Bukkit.getServer().getPluginManager().callEvent(event);
        if (event.isCancelled() || dead) {
            return;
        }
        // Takes the event damage whole, without the game's armor reduction or hurt immunity.
        health = Math.max(0, health - event.getDamage());
        if (health == 0) {
            dead = true;
            getWorld().getEntities().remove(this);
            Bukkit.getServer().getPluginManager().callEvent(new EntityDeathEvent(this));
        }
    }

    @Override
    public String toString() { return super.toString() + " health " + health + (removeWhenFarAway ? "" : " kept"); }
}
