// Paper API stand-in: the sounds that the plugin plays.
package org.bukkit;

public enum Sound {
    ENTITY_BAT_HURT, ENTITY_PLAYER_LEVELUP, BLOCK_AMETHYST_BLOCK_CHIME, ENTITY_PLAYER_ATTACK_CRIT, ENTITY_ENDERMAN_TELEPORT
}
