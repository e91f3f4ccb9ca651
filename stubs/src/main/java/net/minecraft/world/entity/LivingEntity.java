// Stand-in for Minecraft's LivingEntity (with Entity's part): id, level, position, facing.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class LivingEntity {
    private final UUID uuid;
    private final Level level;
    private Vec3 position = new Vec3(0, 0, 0);
    private Direction facing = Direction.NORTH;

    protected LivingEntity(Level level, UUID uuid) {
        this.level = level;
        this.uuid = uuid;
    }

    public UUID m_20148_() {
        return uuid;
    }

    public Level m_9236_() {
        return level;
    }

    /** setPos */
    public void m_6034_(double x, double y, double z) {
        position = new Vec3(x, y, z);
    }

    public double m_20238_(Vec3 point) {
        return position.m_82557_(point);
    }

    /** getDirection: the horizontal way the entity looks. */
    public Direction m_6350_() {
        // Stored here, starting NORTH; the game derives it from the yaw, whose 0 gives SOUTH.
        return facing;
    }

    public void setFacing(Direction facing) {
        this.facing = facing;
    }
}
