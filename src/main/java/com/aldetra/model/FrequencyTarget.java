/*
 * Identifies a Mekanism frequency by its name, whether its security mode is public, and an
 * optional owner, and writes this to NBT and to network buffers. `save`/`load` and `write`/`read`
 * mirror each other, and the owner is written only when it is non-null.
 */
package com.aldetra.model;

import java.util.UUID;

import mekanism.api.IFrequency;
import mekanism.api.security.SecurityMode;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;

import org.jetbrains.annotations.Nullable;

public record FrequencyTarget(String name, boolean isPublic, @Nullable UUID owner) {
    public static FrequencyTarget of(IFrequency frequency) {
        return new FrequencyTarget(frequency.getName(), frequency.getSecurity() == SecurityMode.PUBLIC, frequency.getOwner());
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("name", name);
        tag.m_128379_("public", isPublic);
        if (owner != null) {
            tag.m_128362_("owner", owner);
        }
        return tag;
    }

    public static FrequencyTarget load(CompoundTag tag) {
        // When the owner key is absent, the loaded target has a null owner.
        UUID owner = tag.m_128403_("owner") ? tag.m_128342_("owner") : null;
        return new FrequencyTarget(tag.m_128461_("name"), tag.m_128471_("public"), owner);
    }

    public void write(FriendlyByteBuf buffer) {
        buffer.m_130070_(name);
        buffer.writeBoolean(isPublic);
        // This presence flag comes before the UUID, and `read` must take the flag first in the
        // same order.
        buffer.writeBoolean(owner != null);
        if (owner != null) {
            buffer.m_130077_(owner);
        }
    }

    public static FrequencyTarget read(FriendlyByteBuf buffer) {
        String name = buffer.m_130277_();
        boolean isPublic = buffer.readBoolean();
        UUID owner = buffer.readBoolean() ? buffer.m_130259_() : null;
        return new FrequencyTarget(name, isPublic, owner);
    }

    @Nullable
    public UUID owner() {
        return owner;
    }
}
