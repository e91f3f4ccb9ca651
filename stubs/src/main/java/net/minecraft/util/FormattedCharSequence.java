// Stand-in for Minecraft's FormattedCharSequence: a line of laid-out text.
package net.minecraft.util;

public record FormattedCharSequence(String text) {
}
