// Paper API stand-in: a thing in a world, with location, velocity, data and a name.
package org.bukkit.entity;

import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.util.Vector;

public class Entity {
    private final UUID id;
    private final EntityType type;
    private final PersistentDataContainer data = new PersistentDataContainer();
    private Location location;
    private Vector velocity = new Vector();
    private Component customName;
    private boolean customNameVisible;
    private boolean persistent;
    boolean dead;

    public Entity(EntityType type, UUID id) {
        this.type = type;
        this.id = id;
    }

    public UUID getUniqueId() { return id; }
    public EntityType getType() { return type; }
    public World getWorld() { return location.getWorld(); }
    public Location getLocation() { return location.clone(); }
    /**
     * This returns the stored vector, so multiplying it, as Server.tick does, changes the
     * velocity; Bukkit returns a new vector on each call.
     */
    public Vector getVelocity() { return velocity; }
    public void setVelocity(Vector velocity) { this.velocity = velocity; }

    /** Moves the entity; into another world's list when the world changes. */
    public void teleport(Location to) {
        if (location == null || location.getWorld() != to.getWorld()) {
            if (location != null) {
                getWorld().getEntities().remove(this);
            }
            to.getWorld().getEntities().add(this);
        }
        location = to.clone();
    }

    public double getHeight() { return type.height; }
    public PersistentDataContainer getPersistentDataContainer() { return data; }
    public Component customName() { return customName; }
    public void customName(Component customName) { this.customName = customName; }
    public void setCustomNameVisible(boolean customNameVisible) { this.customNameVisible = customNameVisible; }
    public void setPersistent(boolean persistent) { this.persistent = persistent; }
    public boolean isDead() { return dead; }

    @Override
    public String toString() {
        String name = customName == null ? "-" : '"' + PlainTextComponentSerializer.plainText().serialize(customName) + '"';
        return type + " " + name + (customNameVisible ? " (shown) " : " ") + (persistent ? "persistent " : "") + location + " v" + velocity + " " + data.asMap();
    }
}
