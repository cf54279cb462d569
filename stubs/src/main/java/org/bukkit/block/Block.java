// Paper API stand-in: a block, solid or passable.
package org.bukkit.block;

public class Block {
    private final boolean passable;

    public Block(boolean passable) { this.passable = passable; }
    public boolean isPassable() { return passable; }
}
