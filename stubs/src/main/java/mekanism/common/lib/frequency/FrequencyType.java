// Stand-in for Mekanism's FrequencyType: QIO and security frequencies. A server start begins empty.
package mekanism.common.lib.frequency;

import mekanism.common.content.qio.QIOFrequency;
import mekanism.common.lib.security.SecurityFrequency;

public final class FrequencyType<FREQ extends Frequency> {
    public static final FrequencyType<QIOFrequency> QIO = new FrequencyType<>();
    public static final FrequencyType<SecurityFrequency> SECURITY = new FrequencyType<>();
    private FrequencyManagerWrapper<FREQ> managerWrapper = new FrequencyManagerWrapper<>();

    private FrequencyType() {
    }

    public FrequencyManagerWrapper<FREQ> getManagerWrapper() {
        return managerWrapper;
    }

    public static void clear() {
        QIO.managerWrapper = new FrequencyManagerWrapper<>();
        SECURITY.managerWrapper = new FrequencyManagerWrapper<>();
    }
}
