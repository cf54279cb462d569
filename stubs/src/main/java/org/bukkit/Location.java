// Paper API stand-in: a point with yaw and pitch in a World; add changes this location.
package org.bukkit;

import org.bukkit.block.Block;
import org.bukkit.util.Vector;

public class Location {
    private final World world;
    private final float yaw;
    private final float pitch;
    private double x;
    private double y;
    private double z;

    public Location(World world, double x, double y, double z) { this(world, x, y, z, 0, 0); }

    public Location(World world, double x, double y, double z, float yaw, float pitch) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
    }

    public World getWorld() { return world; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }

    public Location add(double dx, double dy, double dz) {
        x += dx;
        y += dy;
        z += dz;
        return this;
    }

    public Location add(Vector vector) { return add(vector.getX(), vector.getY(), vector.getZ()); }

    @Override
    public Location clone() { return new Location(world, x, y, z, yaw, pitch); }

    public double distanceSquared(Location other) {
        if (other.world != world) {
            throw new IllegalArgumentException("Cannot measure distance between " + world.getName() + " and " + other.world.getName());
        }
        return toVector().subtract(other.toVector()).lengthSquared();
    }

    public Vector getDirection() {
        double yawRadians = Math.toRadians(yaw);
        double pitchRadians = Math.toRadians(pitch);
        return new Vector(-Math.sin(yawRadians) * Math.cos(pitchRadians), -Math.sin(pitchRadians),
                Math.cos(yawRadians) * Math.cos(pitchRadians));
    }

    public Vector toVector() { return new Vector(x, y, z); }
    /**
     * Every block is passable unless World.setSolid marked its cell; Bukkit reads the actual block
     * from the world.
     */
    public Block getBlock() { return new Block(!world.isSolid((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z))); }

    /**
     * Prints the world name and two-decimal coordinates; Bukkit's Location prints a
     * Location{world=...} form.
     */
    @Override
    public String toString() { return String.format("%s %.2f %.2f %.2f", world.getName(), x, y, z); }
}
