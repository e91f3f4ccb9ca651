// Stand-in for Mekanism's GuiElement: a widget placed relative to its GUI.
package mekanism.client.gui.element;

import mekanism.client.gui.IGuiWrapper;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

public abstract class GuiElement extends AbstractWidget {
    protected final IGuiWrapper gui;
    private final int relativeX;
    private final int relativeY;

    protected GuiElement(IGuiWrapper gui, int x, int y, int width, int height, Component message) {
        super(gui.getLeft() + x, gui.getTop() + y, width, height, message);
        this.gui = gui;
        this.relativeX = x;
        this.relativeY = y;
    }

    public int getRelativeX() {
        return relativeX;
    }

    public int getRelativeY() {
        return relativeY;
    }
}
