// Paper API stand-in: a mutable 3D vector; its operations change it and return it.
package org.bukkit.util;

public class Vector {
    private double x;
    private double y;
    private double z;

    public Vector() { }

    public Vector(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }

    public Vector setY(double y) {
        this.y = y;
        return this;
    }

    public Vector subtract(Vector other) {
        x -= other.x;
        y -= other.y;
        z -= other.z;
        return this;
    }

    public Vector multiply(double factor) {
        x *= factor;
        y *= factor;
        z *= factor;
        return this;
    }

    public double lengthSquared() { return x * x + y * y + z * z; }
    public Vector normalize() { return multiply(1 / Math.sqrt(lengthSquared())); }

    /**
     * This stub prints three decimals in parentheses, while Bukkit's Vector prints the full values
     * joined by commas.
     */
    @Override
    public String toString() { return String.format("(%.3f %.3f %.3f)", x, y, z); }
}
