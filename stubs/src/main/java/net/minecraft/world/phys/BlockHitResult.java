// Stand-in for Minecraft's BlockHitResult: where a block was used.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public record BlockHitResult(BlockPos m_82425_, Direction m_82434_) {
}
