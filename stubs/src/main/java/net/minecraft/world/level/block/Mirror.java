// Stand-in for Minecraft's Mirror.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

public enum Mirror {
    NONE, LEFT_RIGHT, FRONT_BACK;

    /** mirror: LEFT_RIGHT swaps north and south, FRONT_BACK swaps east and west. */
    public Direction m_54848_(Direction direction) {
        return switch (this) {
            case LEFT_RIGHT -> direction == Direction.NORTH || direction == Direction.SOUTH ? direction.m_122424_() : direction;
            case FRONT_BACK -> direction == Direction.EAST || direction == Direction.WEST ? direction.m_122424_() : direction;
            case NONE -> direction;
        };
    }
}
