// Stand-in for Minecraft's BlockItem: placing its block.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Properties properties) {
        super(properties);
        this.block = block;
    }

    public Block m_40614_() {
        return block;
    }

    @Override
    public String m_5524_() {
        return block.m_7705_();
    }

    /** place: state for placement, the block (and its block entity), then setPlacedBy. */
    public InteractionResult m_40576_(BlockPlaceContext context) {
        BlockState state = block.m_5573_(context);
        if (state == null) {
            return InteractionResult.FAIL;
        }
        Level level = context.m_43725_();
        BlockPos pos = context.m_8083_();
        level.m_7731_(pos, state, 3);
        ItemStack stack = context.m_43722_();
        block.m_6402_(level, pos, state, context.m_43723_(), stack);
        // Shrinks even in creative mode, unlike the game, which also checks beforehand that the
        // spot can take the block.
        stack.m_41774_(1);
        return InteractionResult.m_19078_(level.f_46443_);
    }
}
