// Stand-in for Mekanism's block Attribute.
package mekanism.common.block.attribute;

import net.minecraft.world.level.block.state.BlockBehaviour;

public interface Attribute {
    default void adjustProperties(BlockBehaviour.Properties properties) {
    }
}
