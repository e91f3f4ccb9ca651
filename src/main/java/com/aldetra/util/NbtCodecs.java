/*
 * Converts lists to and from NBT. writeList maps each element through the writer into a ListTag,
 * keeping order, and readCompoundList maps the compound list under a key back through the reader.
 */
package com.aldetra.util;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

public final class NbtCodecs {
    private NbtCodecs() {
    }

    public static <T> ListTag writeList(List<T> values, Function<T, CompoundTag> writer) {
        ListTag list = new ListTag();
        for (T value : values) {
            list.add(writer.apply(value));
        }
        return list;
    }

    public static <T> List<T> readCompoundList(CompoundTag tag, String key, Function<CompoundTag, T> reader) {
        // A missing key, or a list of another element type, reads as an empty list.
        ListTag list = tag.m_128437_(key, Tag.TAG_COMPOUND);
        List<T> values = new ArrayList<>(list.size());
        for (int i = 0; i < list.size(); i++) {
            values.add(reader.apply(list.m_128728_(i)));
        }
        return values;
    }
}
