// Stand-in for Forge's registry: ids to values, with a default entry for unknown ids.
package net.minecraftforge.registries;

import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class ForgeRegistry<T> {
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new IdentityHashMap<>();
    private final ResourceLocation defaultKey;

    ForgeRegistry(ResourceLocation defaultKey) {
        this.defaultKey = defaultKey;
    }

    public void register(ResourceLocation id, T value) {
        if (byId.containsKey(id)) {
            throw new IllegalStateException("Duplicate registration " + id);
        }
        byId.put(id, value);
        // Here a value registered under a second id overwrites its reverse mapping, while Forge
        // rejects it.
        byValue.put(value, id);
    }

    public T getValue(ResourceLocation id) {
        T value = byId.get(id);
        return value == null && defaultKey != null ? byId.get(defaultKey) : value;
    }

    public ResourceLocation getKey(T value) {
        ResourceLocation id = byValue.get(value);
        return id == null ? defaultKey : id;
    }

    public boolean containsKey(ResourceLocation id) {
        return byId.containsKey(id);
    }

    public Collection<T> getValues() {
        return byId.values();
    }
}
