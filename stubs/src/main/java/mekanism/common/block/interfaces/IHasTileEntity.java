// Stand-in for Mekanism's IHasTileEntity: the block's entity comes from its tile type.
package mekanism.common.block.interfaces;

import mekanism.common.registration.impl.TileEntityTypeRegistryObject;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public interface IHasTileEntity<TILE extends BlockEntity> extends EntityBlock {
    TileEntityTypeRegistryObject<? extends TILE> getTileType();

    @Override
    default BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return getTileType().get().m_155264_(pos, state);
    }
}
