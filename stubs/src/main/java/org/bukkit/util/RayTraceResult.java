// Paper API stand-in: what a ray trace hit.
package org.bukkit.util;

import org.bukkit.entity.Entity;

public class RayTraceResult {
    private final Entity hitEntity;

    public RayTraceResult(Entity hitEntity) { this.hitEntity = hitEntity; }
    public Entity getHitEntity() { return hitEntity; }
}
