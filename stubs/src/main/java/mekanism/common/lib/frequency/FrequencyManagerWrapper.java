// Stand-in for Mekanism's FrequencyManagerWrapper: the public manager and one private manager per owner.
package mekanism.common.lib.frequency;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FrequencyManagerWrapper<FREQ extends Frequency> {
    private final FrequencyManager<FREQ> publicManager = new FrequencyManager<>();
    private final Map<UUID, FrequencyManager<FREQ>> privateManagers = new HashMap<>();

    public FrequencyManager<FREQ> getPublicManager() {
        return publicManager;
    }

    public FrequencyManager<FREQ> getPrivateManager(UUID owner) {
        return privateManagers.computeIfAbsent(owner, ignored -> new FrequencyManager<>());
    }
}
