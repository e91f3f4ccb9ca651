// Stand-in for Minecraft's CompoundTag: only what the QIO AutoCrafter calls; equal by content.
package net.minecraft.nbt;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public final class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public Tag m_128365_(String key, Tag value) {
        return tags.put(key, value);
    }

    public void m_128359_(String key, String value) {
        tags.put(key, new ValueTag(ValueTag.STRING, value));
    }

    public void m_128356_(String key, long value) {
        tags.put(key, new ValueTag(ValueTag.LONG, value));
    }

    public void m_128405_(String key, int value) {
        tags.put(key, new ValueTag(ValueTag.INT, value));
    }

    public void m_128379_(String key, boolean value) {
        tags.put(key, new ValueTag(ValueTag.BYTE, (byte) (value ? 1 : 0)));
    }

    public void m_128362_(String key, UUID value) {
        tags.put(key, new ValueTag(ValueTag.INT_ARRAY, value));
    }

    private Object value(String key, byte id) {
        return tags.get(key) instanceof ValueTag value && value.id() == id ? value.value() : null;
    }

    public String m_128461_(String key) {
        Object value = value(key, ValueTag.STRING);
        return value == null ? "" : (String) value;
    }

    public long m_128454_(String key) {
        Object value = tags.get(key) instanceof ValueTag tag && tag.value() instanceof Number ? tag.value() : null;
        return value == null ? 0L : ((Number) value).longValue();
    }

    public int m_128451_(String key) {
        return (int) m_128454_(key);
    }

    public boolean m_128471_(String key) {
        // Here any nonzero number is true, while the game reads only the low byte, so a stored int
        // of 256 is true here and false there.
        return m_128454_(key) != 0L;
    }

    /** hasUUID */
    public boolean m_128403_(String key) {
        return value(key, ValueTag.INT_ARRAY) != null;
    }

    /** getUUID: fails like the game's when the entry is not a UUID. */
    public UUID m_128342_(String key) {
        Object value = value(key, ValueTag.INT_ARRAY);
        if (value == null) {
            throw new IllegalArgumentException("Expected UUID-Tag to be of length 4");
        }
        return (UUID) value;
    }

    public CompoundTag m_128469_(String key) {
        return tags.get(key) instanceof CompoundTag compound ? compound : new CompoundTag();
    }

    public ListTag m_128437_(String key, int elementType) {
        return tags.get(key) instanceof ListTag list && (list.size() == 0 || list.elementType() == elementType) ? list : new ListTag();
    }

    public boolean m_128441_(String key) {
        return tags.containsKey(key);
    }

    /** contains with a type; 99 matches any number. */
    public boolean m_128425_(String key, int type) {
        Tag tag = tags.get(key);
        if (tag == null) {
            return false;
        }
        return tag.m_7060_() == type || type == 99 && tag instanceof ValueTag value && value.value() instanceof Number;
    }

    public boolean m_128456_() {
        return tags.isEmpty();
    }

    /** sizeInBytes of the binary form. */
    public int m_263179_() {
        // The result here is the length of this stub's binary encoding, while the game's size adds
        // fixed per-entry memory estimates, so the values differ.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            write(new DataOutputStream(bytes));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return bytes.size();
    }

    @Override
    public byte m_7060_() {
        return TAG_COMPOUND;
    }

    @Override
    public CompoundTag m_6426_() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((key, tag) -> copy.tags.put(key, tag.m_6426_()));
        return copy;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        for (Map.Entry<String, Tag> entry : tags.entrySet()) {
            out.writeByte(entry.getValue().m_7060_());
            out.writeUTF(entry.getKey());
            entry.getValue().write(out);
        }
        out.writeByte(0);
    }

    static CompoundTag readBody(DataInput in) throws IOException {
        CompoundTag tag = new CompoundTag();
        for (byte type = in.readByte(); type != 0; type = in.readByte()) {
            String key = in.readUTF();
            tag.tags.put(key, Tag.read(type, in));
        }
        return tag;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CompoundTag other && tags.equals(other.tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("{");
        tags.forEach((key, tag) -> builder.append(builder.length() > 1 ? "," : "").append(key).append(':').append(tag));
        return builder.append('}').toString();
    }
}
