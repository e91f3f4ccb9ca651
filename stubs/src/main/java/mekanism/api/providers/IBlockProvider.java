// Stand-in for Mekanism's IBlockProvider.
package mekanism.api.providers;

import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;

public interface IBlockProvider extends ItemLike {
    Block getBlock();
}
