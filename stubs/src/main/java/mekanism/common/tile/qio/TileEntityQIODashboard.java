// Stand-in for Mekanism's QIO dashboard tile: only its frequency, which the QIO AutoCrafter reads.
package mekanism.common.tile.qio;

import mekanism.api.providers.IBlockProvider;
import mekanism.common.content.qio.QIOFrequency;
import mekanism.common.tile.base.TileEntityMekanism;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public abstract class TileEntityQIODashboard extends TileEntityMekanism {
    protected TileEntityQIODashboard(IBlockProvider blockProvider, BlockPos pos, BlockState state) {
        super(blockProvider, pos, state);
    }

    public abstract QIOFrequency getQIOFrequency();
}
