// Paper API stand-in: what can shoot a projectile.
package org.bukkit.projectiles;

public interface ProjectileSource {
}
