// Stand-in for Mekanism's FrequencyManager: frequencies by key.
package mekanism.common.lib.frequency;

import java.util.HashMap;
import java.util.Map;

public class FrequencyManager<FREQ extends Frequency> {
    private final Map<Object, FREQ> frequencies = new HashMap<>();

    public FREQ getFrequency(Object key) {
        return frequencies.get(key);
    }

    public FREQ addFrequency(FREQ frequency) {
        frequencies.put(frequency.getKey(), frequency);
        return frequency;
    }
}
