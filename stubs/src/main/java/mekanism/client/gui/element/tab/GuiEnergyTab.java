// Stand-in for Mekanism's GuiEnergyTab: the tab at the GUI's left; its tooltip is not drawn here.
package mekanism.client.gui.element.tab;

import java.util.function.BooleanSupplier;

import mekanism.client.gui.IGuiWrapper;
import mekanism.client.gui.element.GuiElement;
import mekanism.common.capabilities.energy.MachineEnergyContainer;

import net.minecraft.network.chat.Component;

public class GuiEnergyTab extends GuiElement {
    public GuiEnergyTab(IGuiWrapper gui, MachineEnergyContainer<?> container, BooleanSupplier active) {
        super(gui, -26, 138, 26, 26, Component.m_237113_(""));
    }
}
