// Stand-in for Minecraft's Toast.
package net.minecraft.client.gui.components.toasts;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

public interface Toast {
    ResourceLocation f_94893_ = ResourceLocation.parse("minecraft:textures/gui/toasts.png");

    Visibility m_7172_(GuiGraphics guiGraphics, ToastComponent toastComponent, long timeSinceLastVisible);

    default int m_7828_() {
        return 160;
    }

    default int m_94899_() {
        return 32;
    }

    /**
     * The game's values also carry a sound to play.
     */
    enum Visibility {
        SHOW, HIDE
    }
}
