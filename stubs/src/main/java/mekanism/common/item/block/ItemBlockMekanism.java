// Stand-in for Mekanism's ItemBlockMekanism.
package mekanism.common.item.block;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.Block;

public class ItemBlockMekanism<BLOCK extends Block> extends BlockItem {
    public ItemBlockMekanism(BLOCK block, Properties properties) {
        super(block, properties);
    }
}
