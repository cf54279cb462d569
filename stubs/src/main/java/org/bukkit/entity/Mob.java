// Paper API stand-in: a creature that can be made unaware (no AI of its own here).
package org.bukkit.entity;

import java.util.UUID;

public class Mob extends LivingEntity {
    private boolean aware = true;

    public Mob(EntityType type, UUID id) { super(type, id); }
    public boolean isAware() { return aware; }
    public void setAware(boolean aware) { this.aware = aware; }

    @Override
    public String toString() { return super.toString() + " aware " + aware; }
}
