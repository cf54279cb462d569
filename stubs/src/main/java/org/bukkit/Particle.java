// Paper API stand-in: the particles that the plugin spawns.
package org.bukkit;

public enum Particle {
    SMOKE, HEART, TOTEM_OF_UNDYING, WAX_ON, END_ROD, CLOUD, HAPPY_VILLAGER, ENCHANTED_HIT, PORTAL
}
