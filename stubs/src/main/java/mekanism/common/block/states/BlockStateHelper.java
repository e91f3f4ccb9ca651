// Stand-in for Mekanism's BlockStateHelper: facing and active properties from the block type.
package mekanism.common.block.states;

import java.util.List;

import mekanism.common.block.attribute.AttributeStateFacing;
import mekanism.common.block.attribute.Attributes;
import mekanism.common.block.interfaces.ITypeBlock;
import mekanism.common.content.blocktype.BlockType;

import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;

public final class BlockStateHelper {
    public static final Property<Boolean> activeProperty = new Property<>("active", List.of(false, true));

    private BlockStateHelper() {
    }

    public static BlockState getDefaultState(BlockState state) {
        if (state.m_61138_(BlockStateProperties.f_61374_)) {
            state = state.m_61124_(BlockStateProperties.f_61374_, Direction.NORTH);
        }
        return state.m_61138_(activeProperty) ? state.m_61124_(activeProperty, false) : state;
    }

    /**
     * This stub adds only horizontal facing and the active flag; Mekanism's helper also adds
     * fluid-logging and other attribute-driven properties.
     */
    public static void fillBlockStateContainer(Block block, StateDefinition.Builder<Block, BlockState> builder) {
        BlockType type = ((ITypeBlock) block).getType();
        if (type.has(AttributeStateFacing.class)) {
            builder.m_61104_(BlockStateProperties.f_61374_);
        }
        if (type.getAll().contains(Attributes.ACTIVE)) {
            builder.m_61104_(activeProperty);
        }
    }

    /** Faces the placing player. */
    public static BlockState getStateForPlacement(Block block, BlockState state, BlockPlaceContext context) {
        return state.m_61138_(BlockStateProperties.f_61374_) ? state.m_61124_(BlockStateProperties.f_61374_, context.m_8125_().m_122424_()) : state;
    }
}
