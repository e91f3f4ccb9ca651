// Stand-in for Minecraft's ServerLevel: its tick advances game time and ticks each block entity
// through its block's ticker.
package net.minecraft.server.level;

import java.util.ArrayList;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;

public class ServerLevel extends Level {
    private final MinecraftServer server;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false, server.m_129894_());
        this.server = server;
    }

    @Override
    public MinecraftServer m_7654_() {
        return server;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void tick() {
        advanceTime();
        for (BlockEntity blockEntity : new ArrayList<>(blockEntities.values())) {
            BlockState state = blockEntity.m_58900_();
            if (!blockEntity.m_58901_() && state.m_60734_() instanceof EntityBlock entityBlock) {
                // The game keeps each block entity's ticker from when it was set; this asks the
                // block again every tick.
                BlockEntityTicker ticker = entityBlock.m_142354_(this, state, blockEntity.m_58903_());
                if (ticker != null) {
                    ticker.m_155252_(this, blockEntity.m_58899_(), state, blockEntity);
                }
            }
        }
    }
}
