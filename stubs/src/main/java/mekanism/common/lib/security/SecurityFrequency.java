// Stand-in for Mekanism's SecurityFrequency: an owner's trusted players, found by the owner's id.
package mekanism.common.lib.security;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import mekanism.api.security.SecurityMode;
import mekanism.common.lib.frequency.Frequency;

public class SecurityFrequency extends Frequency {
    private final List<UUID> trusted = new ArrayList<>();

    public SecurityFrequency(UUID owner) {
        super("security", owner, SecurityMode.PUBLIC);
    }

    @Override
    public Object getKey() {
        return getOwner();
    }

    public List<UUID> getTrustedUUIDs() {
        return trusted;
    }
}
