// Paper API stand-in: the items that the plugin and the console use.
package org.bukkit;

import java.util.Locale;

public enum Material {
    AIR, GLOW_BERRIES, STICK;

    public static Material matchMaterial(String name) {
        try {
            return valueOf(name.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException exception) {
            return null;
        }
    }
}
