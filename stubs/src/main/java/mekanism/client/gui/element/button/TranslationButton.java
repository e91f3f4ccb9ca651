// Stand-in for Mekanism's TranslationButton: a button with a translated label.
package mekanism.client.gui.element.button;

import mekanism.api.text.ILangEntry;
import mekanism.client.gui.IGuiWrapper;
import mekanism.client.gui.element.GuiElement;

import net.minecraft.client.gui.GuiGraphics;

public class TranslationButton extends GuiElement {
    private final Runnable onPress;

    public TranslationButton(IGuiWrapper gui, int x, int y, int width, int height, ILangEntry text, Runnable onPress) {
        super(gui, x, y, width, height, text.translate());
        this.onPress = onPress;
    }

    @Override
    public void m_5716_(double mouseX, double mouseY) {
        onPress.run();
    }

    /**
     * Draws just the centred label, white when active and grey otherwise, without the button
     * background that Mekanism's button draws.
     */
    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        int textWidth = gui.font().m_92852_(m_6035_());
        guiGraphics.m_280614_(gui.font(), m_6035_(), getRelativeX() + (f_93618_ - textWidth) / 2, getRelativeY() + (f_93619_ - 8) / 2,
                f_93623_ ? 0xFFFFFF : 0xA0A0A0, false);
    }
}
