/*
 * Acts as a value key for an item type, made of its registry id and optional NBT tag, with
 * equality and hashing over both. Stacks with the same item and tag therefore map to the same key.
 * The tag is copied when an identity is built and again whenever it is handed out (`toStack`,
 * `save`, `write`), so outside code cannot change a key's hash. Identities can be saved and loaded
 * through NBT and through network buffers.
 */
package com.aldetra.model;

import com.aldetra.util.ModLog;

import java.util.Objects;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

public final class ItemIdentity {
    private static final ResourceLocation INVALID_ITEM_ID = ResourceLocation.parse("aldetra:invalid_item");
    private final ResourceLocation itemId;
    private final CompoundTag tag;
    /**
     * The hash is computed once, because neither field is reassigned.
     */
    private final int hashCode;

    private ItemIdentity(ResourceLocation itemId, CompoundTag tag) {
        this.itemId = itemId;
        // An empty tag is stored as null, so an empty tag and no tag compare as equal.
        this.tag = tag == null || tag.m_128456_() ? null : tag.m_6426_();
        this.hashCode = Objects.hash(this.itemId, this.tag);
    }

    public static ItemIdentity of(ItemStack stack) {
        if (stack.m_41619_()) {
            // Empty stacks are rejected outright rather than mapped to an identity.
            throw new IllegalArgumentException("Cannot build an identity from an empty stack.");
        }

        return new ItemIdentity(
                ForgeRegistries.ITEMS.getKey(stack.m_41720_()),
                stack.m_41783_()
        );
    }

    public Item item() {
        return ForgeRegistries.ITEMS.getValue(itemId);
    }

    public boolean isRegistered() {
        return item() != null;
    }

    public boolean hasOversizedTag(long maxBytes) {
        // An identity without a tag is never oversized.
        return tag != null && tag.m_263179_() > maxBytes;
    }

    public ResourceLocation itemId() {
        return itemId;
    }

    public ItemStack toStack(int count) {
        Item item = item();
        // An id with no registered item, or one that resolves to air, gives the empty stack.
        if (item == null || item == Items.f_41852_) {
            return ItemStack.f_41583_;
        }

        ItemStack stack = new ItemStack(item, count);
        if (tag != null) {
            stack.m_41751_(tag.m_6426_());
        }
        return stack;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("item", itemId.toString());
        if (this.tag != null) {
            tag.m_128365_("tag", this.tag.m_6426_());
        }
        return tag;
    }

    public static ItemIdentity load(CompoundTag tag) {
        String rawItemId = tag.m_128461_("item");
        ResourceLocation itemId = ResourceLocation.m_135820_(rawItemId);
        if (itemId == null) {
            ModLog.warn("Ignoring malformed item identity id '{}' during NBT load", rawItemId);
            // A malformed id is replaced with a placeholder instead of failing the whole load.
            itemId = INVALID_ITEM_ID;
        }
        CompoundTag stackTag = tag.m_128425_("tag", Tag.TAG_COMPOUND) ? tag.m_128469_("tag") : null;
        return new ItemIdentity(itemId, stackTag);
    }

    public void write(FriendlyByteBuf buffer) {
        buffer.m_130085_(itemId);
        // A missing tag is sent as an empty compound, and the constructor turns that back into
        // null on `read`, so equality survives the round trip.
        buffer.m_130079_(tag == null ? new CompoundTag() : tag.m_6426_());
    }

    public static ItemIdentity read(FriendlyByteBuf buffer) {
        ResourceLocation itemId = buffer.m_130281_();
        CompoundTag tag = buffer.m_130260_();
        return new ItemIdentity(itemId, tag);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ItemIdentity other)) {
            return false;
        }
        return itemId.equals(other.itemId)
                && Objects.equals(tag, other.tag);
    }

    @Override
    public int hashCode() {
        return hashCode;
    }
}
