// Stand-in for Minecraft's Rotation.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

public enum Rotation {
    NONE, CLOCKWISE_90, CLOCKWISE_180, COUNTERCLOCKWISE_90;

    /** rotate */
    public Direction m_55954_(Direction direction) {
        int turns = ordinal();
        for (int i = 0; i < turns; i++) {
            direction = direction.m_122427_();
        }
        return direction;
    }
}
