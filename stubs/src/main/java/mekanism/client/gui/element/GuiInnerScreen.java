// Stand-in for Mekanism's GuiInnerScreen: a panel showing the lines its supplier gives.
package mekanism.client.gui.element;

import java.util.List;
import java.util.function.Supplier;

import mekanism.client.gui.IGuiWrapper;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class GuiInnerScreen extends GuiElement {
    public static final ResourceLocation SCREEN = ResourceLocation.parse("mekanism:textures/gui/inner_screen.png");
    private final Supplier<List<Component>> lines;

    public GuiInnerScreen(IGuiWrapper gui, int x, int y, int width, int height, Supplier<List<Component>> lines) {
        super(gui, x, y, width, height, Component.m_237113_(""));
        this.lines = lines;
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Draws only the text, one line every ten pixels, while Mekanism's GuiInnerScreen also
        // draws its SCREEN background.
        List<Component> text = lines.get();
        for (int i = 0; i < text.size(); i++) {
            guiGraphics.m_280614_(gui.font(), text.get(i), getRelativeX() + 4, getRelativeY() + 4 + i * 10, 0x3CFE9A, false);
        }
    }
}
