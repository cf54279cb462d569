// Paper API stand-in: entity types with their box (width, height) and full health; 0 health: not alive.
package org.bukkit.entity;

public enum EntityType {
    BAT(0.5, 0.9, 6), PLAYER(0.6, 1.8, 20), ZOMBIE(0.6, 1.95, 20), PIG(0.9, 0.9, 10), ARROW(0.5, 0.5, 0);
    public final double width;
    public final double height;
    public final double health;

    EntityType(double width, double height, double health) {
        this.width = width;
        this.height = height;
        this.health = health;
    }
}
