// Stand-in for Minecraft's Level: blocks and block entities by position, game time, recipes.
// A server level can have a client level that mirrors its blocks (as chunk updates would).
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public abstract class Level {
    public static final ResourceKey<Level> f_46428_ = ResourceKey.create("minecraft:overworld");

    public final boolean f_46443_;
    private final ResourceKey<Level> dimension;
    private final RecipeManager recipes;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    protected final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    /** Item stacks dropped into the world, e.g. by breaking a block. */
    public final List<ItemStack> drops = new ArrayList<>();
    private long gameTime;
    private Level mirror;

    protected Level(ResourceKey<Level> dimension, boolean clientSide, RecipeManager recipes) {
        this.dimension = dimension;
        this.f_46443_ = clientSide;
        this.recipes = recipes;
    }

    /** Makes this level mirror the blocks of the given one from now on. */
    protected void mirror(Level source) {
        source.mirror = this;
        gameTime = source.gameTime;
        source.blocks.forEach((pos, state) -> m_7731_(pos, state, 3));
    }

    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    public long m_46467_() {
        return gameTime;
    }

    protected void advanceTime() {
        gameTime++;
        if (mirror != null) {
            mirror.gameTime = gameTime;
        }
    }

    public abstract MinecraftServer m_7654_();

    public RecipeManager m_7465_() {
        return recipes;
    }

    public RegistryAccess m_9598_() {
        return RegistryAccess.INSTANCE;
    }

    /** isLoaded: every position within the build height. */
    public boolean m_46749_(BlockPos pos) {
        return pos.m_123342_() >= -64 && pos.m_123342_() < 320;
    }

    public BlockState m_8055_(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.f_50016_.m_49966_());
    }

    public BlockEntity m_7702_(BlockPos pos) {
        return blockEntities.get(pos);
    }

    /** setBlock: the old block's onRemove, then the new block entity where the block has one. */
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        BlockState old = m_8055_(pos);
        if (state.m_60734_() == Blocks.f_50016_) {
            blocks.remove(pos);
        } else {
            blocks.put(pos, state);
        }
        old.m_60734_().m_6810_(old, this, pos, state, false);
        BlockEntity blockEntity = blockEntities.get(pos);
        if (blockEntity != null) {
            blockEntity.m_155250_(state);
        } else if (state.m_60734_() instanceof EntityBlock entityBlock) {
            BlockEntity created = entityBlock.m_142194_(pos, state);
            if (created != null) {
                created.m_142339_(this);
                blockEntities.put(pos, created);
            }
        }
        if (mirror != null) {
            mirror.m_7731_(pos, state, flags);
        }
        return true;
    }

    /** removeBlockEntity */
    public void m_46747_(BlockPos pos) {
        BlockEntity removed = blockEntities.remove(pos);
        if (removed != null) {
            removed.m_7651_();
        }
    }

    /** destroyBlock: drops (with the block entity in the loot params), then air. */
    public boolean m_46961_(BlockPos pos, boolean dropBlock) {
        BlockState state = m_8055_(pos);
        Block block = state.m_60734_();
        if (block == Blocks.f_50016_) {
            return false;
        }
        if (dropBlock && this instanceof ServerLevel serverLevel) {
            drops.addAll(Block.m_49874_(state, serverLevel, pos, m_7702_(pos)));
        }
        return m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
    }
}
