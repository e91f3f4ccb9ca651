// Stand-in for Mekanism's WorldUtils.
package mekanism.common.util;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public final class WorldUtils {
    private WorldUtils() {
    }

    public static <T extends BlockEntity> T getTileEntity(Class<T> type, Level level, BlockPos pos) {
        if (level == null || !level.m_46749_(pos)) {
            return null;
        }
        BlockEntity blockEntity = level.m_7702_(pos);
        return type.isInstance(blockEntity) ? type.cast(blockEntity) : null;
    }
}
