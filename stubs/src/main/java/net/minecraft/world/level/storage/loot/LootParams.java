// Stand-in for Minecraft's LootParams: the parameters handed to a block's drops.
package net.minecraft.world.level.storage.loot;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.storage.loot.parameters.LootContextParam;

public final class LootParams {
    private LootParams() {
    }

    public static final class Builder {
        private final Map<LootContextParam<?>, Object> params = new HashMap<>();

        public Builder(ServerLevel level) {
        }

        public <T> Builder m_287286_(LootContextParam<T> param, T value) {
            params.put(param, value);
            return this;
        }

        @SuppressWarnings("unchecked")
        public <T> T m_287159_(LootContextParam<T> param) {
            // A parameter set to null is returned here, where the game throws as if it were
            // absent.
            if (!params.containsKey(param)) {
                throw new IllegalArgumentException("No parameter " + param);
            }
            return (T) params.get(param);
        }
    }
}
