// Stand-in for Mekanism's AttributeStateFacing: the block has a horizontal facing.
package mekanism.common.block.attribute;

public class AttributeStateFacing implements Attribute {
}
