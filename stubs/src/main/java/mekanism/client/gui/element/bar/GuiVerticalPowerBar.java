// Stand-in for Mekanism's GuiVerticalPowerBar: the bar's fill is not drawn here.
package mekanism.client.gui.element.bar;

import mekanism.client.gui.IGuiWrapper;
import mekanism.client.gui.element.GuiElement;
import mekanism.common.capabilities.energy.MachineEnergyContainer;

import net.minecraft.network.chat.Component;

public class GuiVerticalPowerBar extends GuiElement {
    public GuiVerticalPowerBar(IGuiWrapper gui, MachineEnergyContainer<?> container, int x, int y) {
        super(gui, x, y, 6, 56, Component.m_237113_(""));
    }
}
