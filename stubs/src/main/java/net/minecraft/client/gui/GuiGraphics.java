// Stand-in for Minecraft's GuiGraphics: records the text drawn (with x and y) so a screen can be
// read back; fills, blits, item icons and scissors do nothing.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    public record Text(String text, int x, int y) {
    }

    private final List<Text> texts = new ArrayList<>();

    public List<Text> texts() {
        return texts;
    }

    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        texts.add(new Text(text, x, y));
        return x + font.m_92895_(text);
    }

    public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) {
        return m_280056_(font, text.getString(), x, y, color, shadow);
    }

    public int m_280649_(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        return m_280056_(font, text.text(), x, y, color, shadow);
    }

    /** renderComponentTooltip */
    public void m_280666_(Font font, List<Component> lines, int x, int y) {
        for (int i = 0; i < lines.size(); i++) {
            // The game also draws a backdrop and shifts the tooltip to stay on screen, while this
            // stub only records the text of each line.
            m_280614_(font, lines.get(i), x + 12, y - 12 + i * 10, 0xFFFFFF, true);
        }
    }

    /** renderTooltip of a component */
    public void m_280557_(Font font, Component text, int x, int y) {
        m_280666_(font, List.of(text), x, y);
    }

    /** renderTooltip of an item */
    public void m_280153_(Font font, ItemStack stack, int x, int y) {
        m_280557_(font, stack.m_41786_(), x, y);
    }

    /**
     * Blits, fills, item icons and scissors are empty here, while the game draws or clips.
     */
    public void m_280218_(ResourceLocation texture, int x, int y, int u, int v, int width, int height) {
    }

    public void m_280509_(int minX, int minY, int maxX, int maxY, int color) {
    }

    public void m_280480_(ItemStack stack, int x, int y) {
    }

    public void m_280588_(int minX, int minY, int maxX, int maxY) {
    }

    public void m_280618_() {
    }
}
