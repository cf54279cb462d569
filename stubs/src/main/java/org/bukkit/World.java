// Paper API stand-in: a world of entities and solid blocks; particles and sounds are printed.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

public class World {
    private final String name;
    /**
     * getEntities hands out this very list, so adding to or removing from it moves entities;
     * Bukkit's World.getEntities returns a new list.
     */
    private final List<Entity> entities = new ArrayList<>();
    private final Set<List<Integer>> solidBlocks = new HashSet<>();

    public World(String name) { this.name = name; }
    public String getName() { return name; }

    /** The loaded entities: the list itself. */
    public List<Entity> getEntities() { return entities; }

    public List<LivingEntity> getLivingEntities() {
        return entities.stream().filter(LivingEntity.class::isInstance).map(LivingEntity.class::cast).toList();
    }

    public void setSolid(int x, int y, int z) { solidBlocks.add(List.of(x, y, z)); }
    public boolean isSolid(int x, int y, int z) { return solidBlocks.contains(List.of(x, y, z)); }

    public void spawnParticle(Particle particle, Location at, int count, double offsetX, double offsetY, double offsetZ, double speed) {
        Bukkit.getServer().print("particle " + particle + " x" + count + " at " + at);
    }

    public void playSound(Location at, Sound sound, float volume, float pitch) {
        Bukkit.getServer().print("sound " + sound + " at " + at);
    }

    /** The nearest entity passing the filter whose box, grown by raySize, the ray meets (in steps of 0.05). */
    public RayTraceResult rayTraceEntities(Location start, Vector direction, double maxDistance, double raySize, Predicate<Entity> filter) {
        for (double t = 0; t <= maxDistance; t += 0.05) {
            for (Entity entity : entities) {
                Location at = entity.getLocation();
                double half = entity.getType().width / 2 + raySize;
                double x = start.getX() + direction.getX() * t - at.getX();
                double y = start.getY() + direction.getY() * t - at.getY();
                double z = start.getZ() + direction.getZ() * t - at.getZ();
                if (Math.abs(x) <= half && Math.abs(z) <= half && y >= -raySize && y <= entity.getHeight() + raySize && filter.test(entity)) {
                    return new RayTraceResult(entity);
                }
            }
        }
        return null;
    }
}
