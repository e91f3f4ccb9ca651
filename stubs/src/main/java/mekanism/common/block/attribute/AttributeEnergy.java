// Stand-in for Mekanism's AttributeEnergy: a machine's energy use per tick and its storage.
package mekanism.common.block.attribute;

import java.util.function.Supplier;

import mekanism.api.math.FloatingLong;

public class AttributeEnergy implements Attribute {
    private final Supplier<FloatingLong> usage;
    private final Supplier<FloatingLong> storage;

    public AttributeEnergy(Supplier<FloatingLong> usage, Supplier<FloatingLong> storage) {
        this.usage = usage;
        this.storage = storage;
    }

    public FloatingLong getUsage() {
        return usage.get();
    }

    public FloatingLong getStorage() {
        return storage.get();
    }
}
