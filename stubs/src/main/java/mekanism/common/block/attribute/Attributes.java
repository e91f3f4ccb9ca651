// Stand-in for Mekanism's Attributes: ACTIVE, the block shows whether it works.
package mekanism.common.block.attribute;

public final class Attributes {
    public static final Attribute ACTIVE = new Attribute() {
    };

    private Attributes() {
    }
}
