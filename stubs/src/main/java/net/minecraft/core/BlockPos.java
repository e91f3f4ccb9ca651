// Stand-in for Minecraft's BlockPos: only what the QIO AutoCrafter calls.
package net.minecraft.core;

import net.minecraft.world.phys.Vec3;

public record BlockPos(int m_123341_, int m_123342_, int m_123343_) {
    /** getCenter */
    public Vec3 m_252807_() {
        return new Vec3(m_123341_ + 0.5D, m_123342_ + 0.5D, m_123343_ + 0.5D);
    }

    @Override
    public String toString() {
        return "BlockPos{x=" + m_123341_ + ", y=" + m_123342_ + ", z=" + m_123343_ + "}";
    }
}
