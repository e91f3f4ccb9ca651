// Stand-in for Mekanism's IGuiWrapper: where a GUI sits and its font.
package mekanism.client.gui;

import net.minecraft.client.gui.Font;

public interface IGuiWrapper {
    int getLeft();

    int getTop();

    Font font();
}
