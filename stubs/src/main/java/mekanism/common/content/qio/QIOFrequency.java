// Stand-in for Mekanism's QIOFrequency: stores item types and counts within a total count and a
// type capacity.
package mekanism.common.content.qio;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiConsumer;

import mekanism.api.Action;
import mekanism.api.security.SecurityMode;
import mekanism.common.lib.frequency.Frequency;
import mekanism.common.lib.inventory.HashedItem;

import net.minecraft.world.item.ItemStack;

public class QIOFrequency extends Frequency {
    private final Map<HashedItem, Long> stored = new LinkedHashMap<>();
    private final long countCapacity;
    private final int typeCapacity;
    private long totalCount;

    /**
     * Capacities are fixed at construction in this stub; in Mekanism they are totals over the QIO
     * drives connected to the frequency.
     */
    public QIOFrequency(String name, UUID owner, SecurityMode security, long countCapacity, int typeCapacity) {
        super(name, owner, security);
        this.countCapacity = countCapacity;
        this.typeCapacity = typeCapacity;
    }

    public long getStored(ItemStack type) {
        return type.m_41619_() ? 0L : stored.getOrDefault(HashedItem.create(type), 0L);
    }

    /** Returns how many were inserted. */
    public long massInsert(ItemStack type, long amount, Action action) {
        if (type.m_41619_() || amount <= 0L) {
            return 0L;
        }
        HashedItem key = HashedItem.create(type);
        if (!stored.containsKey(key) && stored.size() >= typeCapacity) {
            return 0L;
        }
        long inserted = Math.min(amount, countCapacity - totalCount);
        if (action.execute() && inserted > 0L) {
            stored.merge(key, inserted, Long::sum);
            totalCount += inserted;
        }
        return Math.max(0L, inserted);
    }

    /** Returns how many were extracted. */
    public long massExtract(ItemStack type, long amount, Action action) {
        long extracted = Math.min(Math.max(0L, amount), getStored(type));
        if (action.execute() && extracted > 0L) {
            HashedItem key = HashedItem.create(type);
            long left = stored.get(key) - extracted;
            if (left == 0L) {
                stored.remove(key);
            } else {
                stored.put(key, left);
            }
            totalCount -= extracted;
        }
        return extracted;
    }

    public void forAllStored(BiConsumer<ItemStack, Long> consumer) {
        stored.forEach((type, count) -> consumer.accept(type.getInternalStack(), count));
    }

    public long getTotalItemCount() {
        return totalCount;
    }

    public long getTotalItemCountCapacity() {
        return countCapacity;
    }

    public int getTotalItemTypeCapacity() {
        return typeCapacity;
    }
}
