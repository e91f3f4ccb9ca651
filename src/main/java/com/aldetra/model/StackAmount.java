/*
 * Pairs an item identity with a long amount and an optional display name, where a blank name means
 * no name. It can be saved and loaded through NBT and network buffers.
 */
package com.aldetra.model;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;

public record StackAmount(ItemIdentity stack, long amount, String displayName) {
    public StackAmount(ItemIdentity stack, long amount) {
        this(stack, amount, "");
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128365_("stack", stack.save());
        tag.m_128356_("amount", amount);
        // A blank name is not written to NBT at all.
        if (!displayName.isBlank()) {
            tag.m_128359_("display_name", displayName);
        }
        return tag;
    }

    public static StackAmount load(CompoundTag tag) {
        return new StackAmount(
                ItemIdentity.load(tag.m_128469_("stack")),
                tag.m_128454_("amount"),
                tag.m_128461_("display_name")
        );
    }

    public void write(FriendlyByteBuf buffer) {
        stack.write(buffer);
        buffer.m_130103_(amount);
        buffer.m_130070_(displayName);
    }

    public static StackAmount read(FriendlyByteBuf buffer) {
        return new StackAmount(ItemIdentity.read(buffer), buffer.m_130258_(), buffer.m_130277_());
    }

    public String displayNameOrFallback() {
        // Without a name, the item's own hover name is used.
        return displayName.isBlank() ? stack.toStack(1).m_41786_().getString() : displayName;
    }

    public String dedupeKey() {
        // Named entries are keyed by "#" plus the name, and unnamed ones by item id alone. For
        // example, two unnamed entries for the same item with different tags get the same key.
        return displayName.isBlank() ? stack.itemId().toString() : "#" + displayName;
    }
}
