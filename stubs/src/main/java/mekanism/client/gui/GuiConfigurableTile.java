// Stand-in for Mekanism's GUI base of a tile's screen (GuiMekanism's part included): elements
// added on init, foreground text drawn relative to the GUI. Side configuration is not rebuilt.
package mekanism.client.gui;

import mekanism.client.gui.element.GuiElement;
import mekanism.common.inventory.container.tile.MekanismTileContainer;
import mekanism.common.tile.base.TileEntityMekanism;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

public abstract class GuiConfigurableTile<TILE extends TileEntityMekanism, CONTAINER extends MekanismTileContainer<TILE>>
        extends AbstractContainerScreen<CONTAINER> implements IGuiWrapper {
    public static final ResourceLocation BASE_BACKGROUND = ResourceLocation.parse("mekanism:textures/gui/base.png");
    protected final TILE tile;
    protected boolean dynamicSlots;

    protected GuiConfigurableTile(CONTAINER container, Inventory inv, Component title) {
        super(container, inv, title);
        this.tile = container.getTileEntity();
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        addGuiElements();
    }

    /**
     * Empty here, so a screen shows only what its subclass adds; Mekanism's tile GUI bases add
     * tabs here, such as the redstone, security and upgrade tabs.
     */
    protected void addGuiElements() {
    }

    protected <T extends GuiElement> T addRenderableWidget(T element) {
        return m_142416_(element);
    }

    @Override
    protected void m_280003_(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        drawForegroundText(guiGraphics, mouseX, mouseY);
    }

    protected void drawForegroundText(GuiGraphics guiGraphics, int mouseX, int mouseY) {
    }

    protected int titleTextColor() {
        return 0x404040;
    }

    protected int screenTextColor() {
        return 0x3CFE9A;
    }

    protected void drawString(GuiGraphics guiGraphics, Component text, int x, int y, int color) {
        guiGraphics.m_280614_(f_96547_, text, x, y, color, false);
    }

    @Override
    public int getLeft() {
        return f_97735_;
    }

    @Override
    public int getTop() {
        return f_97736_;
    }

    @Override
    public Font font() {
        return f_96547_;
    }
}
