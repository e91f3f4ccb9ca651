// Stand-in for Minecraft's ToastComponent: keeps the toasts added; rendering draws each one.
package net.minecraft.client.gui.components.toasts;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

public class ToastComponent {
    private final Minecraft minecraft;
    private final List<Toast> toasts = new ArrayList<>();

    public ToastComponent(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public Minecraft m_94929_() {
        return minecraft;
    }

    public void m_94922_(Toast toast) {
        toasts.add(toast);
    }

    public double m_264542_() {
        return 1.0D;
    }

    public List<Toast> toasts() {
        return toasts;
    }

    /** render: draws each toast as it first shows. */
    public void m_94920_(GuiGraphics guiGraphics) {
        toasts.forEach(toast -> toast.m_7172_(guiGraphics, this, 0L));
    }
}
