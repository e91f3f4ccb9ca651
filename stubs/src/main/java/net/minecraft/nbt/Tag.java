// Stand-in for Minecraft's NBT Tag: only what the QIO AutoCrafter calls.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public interface Tag {
    int TAG_COMPOUND = 10;

    byte m_7060_();

    Tag m_6426_();

    void write(DataOutput out) throws IOException;

    static Tag read(byte id, DataInput in) throws IOException {
        return switch (id) {
            case 9 -> ListTag.readBody(in);
            case 10 -> CompoundTag.readBody(in);
            default -> ValueTag.readBody(id, in);
        };
    }
}
