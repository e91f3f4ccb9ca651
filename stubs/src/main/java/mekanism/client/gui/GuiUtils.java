// Stand-in for Mekanism's GuiUtils: textures are not drawn here.
package mekanism.client.gui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

public final class GuiUtils {
    private GuiUtils() {
    }

    public static void renderBackgroundTexture(GuiGraphics guiGraphics, ResourceLocation texture, int sideWidth, int sideHeight,
                                               int left, int top, int width, int height, int textureWidth, int textureHeight) {
    }
}
