// Stand-in for Mekanism's Frequency: a named, owned frequency with a security mode.
package mekanism.common.lib.frequency;

import java.util.UUID;

import mekanism.api.IFrequency;
import mekanism.api.security.SecurityMode;

public abstract class Frequency implements IFrequency {
    private final String name;
    private final UUID owner;
    private final SecurityMode security;

    protected Frequency(String name, UUID owner, SecurityMode security) {
        this.name = name;
        this.owner = owner;
        this.security = security;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getOwner() {
        return owner;
    }

    @Override
    public SecurityMode getSecurity() {
        return security;
    }

    /** The key its manager finds it by. */
    public Object getKey() {
        return name;
    }
}
