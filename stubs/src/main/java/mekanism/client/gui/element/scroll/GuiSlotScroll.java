// Stand-in for Mekanism's GuiSlotScroll: a grid of 18-pixel slots over a list; a click on a slot
// goes to the click handler, scrolling moves by rows. Item icons are not drawn here.
package mekanism.client.gui.element.scroll;

import java.util.List;
import java.util.function.Supplier;

import mekanism.client.gui.IGuiWrapper;
import mekanism.client.gui.element.GuiElement;
import mekanism.common.inventory.ISlotClickHandler;
import mekanism.common.inventory.ISlotClickHandler.IScrollableSlot;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class GuiSlotScroll extends GuiElement {
    private static final int SLOT = 18;
    private final int xSlots;
    private final int ySlots;
    private final Supplier<List<IScrollableSlot>> slots;
    private final ISlotClickHandler clickHandler;
    private int scrollRow;

    public GuiSlotScroll(IGuiWrapper gui, int x, int y, int xSlots, int ySlots, Supplier<List<IScrollableSlot>> slots, ISlotClickHandler clickHandler) {
        super(gui, x, y, xSlots * SLOT + 2, ySlots * SLOT + 2, Component.m_237113_(""));
        this.xSlots = xSlots;
        this.ySlots = ySlots;
        this.slots = slots;
        this.clickHandler = clickHandler;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (!isInside(mouseX, mouseY)) {
            return false;
        }
        int column = (int) (mouseX - f_93620_ - 1) / SLOT;
        int row = (int) (mouseY - f_93621_ - 1) / SLOT;
        int index = (scrollRow + row) * xSlots + column;
        List<IScrollableSlot> list = slots.get();
        if (column < xSlots && index < list.size()) {
            IScrollableSlot slot = list.get(index);
            // Passes Shift as never held and the carried stack as empty, where Mekanism's scroll
            // passes the real Shift state and the stack on the cursor.
            clickHandler.onClick(() -> slot, button, false, ItemStack.f_41583_);
        }
        return true;
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (!isInside(mouseX, mouseY)) {
            return false;
        }
        int rows = (slots.get().size() + xSlots - 1) / xSlots;
        scrollRow = Math.max(0, Math.min(Math.max(0, rows - ySlots), scrollRow - (int) Math.signum(delta)));
        return true;
    }
}
