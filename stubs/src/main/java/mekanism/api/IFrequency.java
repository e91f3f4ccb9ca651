// Stand-in for Mekanism's IFrequency.
package mekanism.api;

import java.util.UUID;

import mekanism.api.security.SecurityMode;

public interface IFrequency {
    String getName();

    SecurityMode getSecurity();

    UUID getOwner();
}
