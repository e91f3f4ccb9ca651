// Stand-in for Mekanism's FloatingLong: a non-negative amount with four decimal places.
package mekanism.api.math;

import java.math.BigDecimal;
import java.math.RoundingMode;

public final class FloatingLong implements Comparable<FloatingLong> {
    private static final long SCALE = 10_000L;
    public static final FloatingLong ZERO = new FloatingLong(0L);

    /** The amount in ten-thousandths. */
    private final long units;

    private FloatingLong(long units) {
        this.units = Math.max(0L, units);
    }

    public static FloatingLong createConst(long value) {
        return new FloatingLong(Math.multiplyExact(value, SCALE));
    }

    public static FloatingLong parseFloatingLong(String value) {
        return new FloatingLong(new BigDecimal(value).movePointRight(4).setScale(0, RoundingMode.DOWN).longValueExact());
    }

    public FloatingLong copy() {
        return new FloatingLong(units);
    }

    public boolean isZero() {
        return units == 0L;
    }

    public FloatingLong add(FloatingLong other) {
        return new FloatingLong(Math.addExact(units, other.units));
    }

    /** Never below zero. */
    public FloatingLong subtract(FloatingLong other) {
        return new FloatingLong(units - other.units);
    }

    public FloatingLong multiply(long factor) {
        return new FloatingLong(Math.multiplyExact(units, factor));
    }

    public FloatingLong divide(long divisor) {
        return new FloatingLong(units / divisor);
    }

    public FloatingLong ceil() {
        return new FloatingLong((units + SCALE - 1L) / SCALE * SCALE);
    }

    public FloatingLong min(FloatingLong other) {
        return compareTo(other) <= 0 ? this : other;
    }

    @Override
    public int compareTo(FloatingLong other) {
        return Long.compare(units, other.units);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FloatingLong other && units == other.units;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(units);
    }

    @Override
    public String toString() {
        return BigDecimal.valueOf(units, 4).stripTrailingZeros().toPlainString();
    }
}
