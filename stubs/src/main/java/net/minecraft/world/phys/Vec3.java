// Stand-in for Minecraft's Vec3: only what the QIO AutoCrafter calls.
package net.minecraft.world.phys;

public record Vec3(double f_82479_, double f_82480_, double f_82481_) {
    public double m_82557_(Vec3 other) {
        double dx = f_82479_ - other.f_82479_;
        double dy = f_82480_ - other.f_82480_;
        double dz = f_82481_ - other.f_82481_;
        return dx * dx + dy * dy + dz * dz;
    }
}
