// Stand-in for Minecraft's value tags (byte, int, long, string, UUID as int array): equal by content.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.UUID;

record ValueTag(byte id, Object value) implements Tag {
    static final byte BYTE = 1;
    static final byte INT = 3;
    static final byte LONG = 4;
    static final byte STRING = 8;
    static final byte INT_ARRAY = 11;

    @Override
    public byte m_7060_() {
        return id;
    }

    @Override
    public Tag m_6426_() {
        return this;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        switch (id) {
            case BYTE -> out.writeByte((Byte) value);
            case INT -> out.writeInt((Integer) value);
            case LONG -> out.writeLong((Long) value);
            case STRING -> out.writeUTF((String) value);
            default -> {
                UUID uuid = (UUID) value;
                out.writeInt(4);
                out.writeLong(uuid.getMostSignificantBits());
                out.writeLong(uuid.getLeastSignificantBits());
            }
        }
    }

    /**
     * Other tag types, and int arrays whose length is not four, throw here, while the game reads
     * them all.
     */
    static ValueTag readBody(byte id, DataInput in) throws IOException {
        return switch (id) {
            case BYTE -> new ValueTag(id, in.readByte());
            case INT -> new ValueTag(id, in.readInt());
            case LONG -> new ValueTag(id, in.readLong());
            case STRING -> new ValueTag(id, in.readUTF());
            case INT_ARRAY -> {
                if (in.readInt() != 4) {
                    throw new IOException("Only UUID int arrays are supported");
                }
                yield new ValueTag(id, new UUID(in.readLong(), in.readLong()));
            }
            default -> throw new IOException("Unknown tag type " + id);
        };
    }

    @Override
    public String toString() {
        // Numbers print without the game's b and L suffixes.
        return id == STRING ? '"' + value.toString() + '"' : value.toString();
    }
}
