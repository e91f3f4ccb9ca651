// Stand-in for Mekanism's BlockType: a block's description and attributes.
package mekanism.common.content.blocktype;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import mekanism.api.text.ILangEntry;
import mekanism.common.block.attribute.Attribute;

public class BlockType {
    private final ILangEntry description;
    private final Map<Class<?>, Attribute> attributes = new LinkedHashMap<>();

    protected BlockType(ILangEntry description, Collection<Attribute> attributes) {
        this.description = description;
        attributes.forEach(attribute -> this.attributes.put(attribute.getClass(), attribute));
    }

    public ILangEntry getDescription() {
        return description;
    }

    public Collection<Attribute> getAll() {
        return attributes.values();
    }

    public boolean has(Class<? extends Attribute> type) {
        return attributes.containsKey(type);
    }

    public <T extends Attribute> T get(Class<T> type) {
        return type.cast(attributes.get(type));
    }
}
