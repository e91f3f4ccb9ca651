/*
 * Draws a toast whose height grows with its body: 20 pixels plus 12 per body line. The background
 * is stitched from slices of the inherited f_94893_ sheet so any width and height can be covered.
 * On its first render call the toast plays its state's sound once, then draws the title and the
 * lines. It stays visible until its display time, scaled by the component's m_264542_ factor, has
 * passed; durationFor and soundFor supply the per-state values.
 */
package com.aldetra.client;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.toasts.Toast;
import net.minecraft.client.gui.components.toasts.ToastComponent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * Vanilla-style toast with a multi-line body (job info, missing materials).
 */
final class MachineJobToast implements Toast {

    static final int DEFAULT_WIDTH = 240;

    private final Component title;
    private final List<FormattedCharSequence> bodyLines;
    private final int width;
    private final int displayTimeMs;
    private final net.minecraft.sounds.SoundEvent soundEvent;
    /**
     * Set on the first render call so the sound plays once, not on every frame.
     */
    private boolean playedExtraSound;

    MachineJobToast(
            Component title,
            List<FormattedCharSequence> bodyLines,
            int displayTimeMs,
            net.minecraft.sounds.SoundEvent soundEvent) {
        this.title = title;
        this.bodyLines = bodyLines;
        this.width = DEFAULT_WIDTH;
        this.displayTimeMs = displayTimeMs;
        this.soundEvent = soundEvent;
    }

    @Override
    public Visibility m_7172_(GuiGraphics guiGraphics, ToastComponent toastComponent, long timeSinceLastVisible) {
        if (!playedExtraSound) {
            this.playedExtraSound = true;
            toastComponent.m_94929_().m_91106_().m_120367_(
                    net.minecraft.client.resources.sounds.SimpleSoundInstance.m_119755_(soundEvent, 1.0F, 1.0F));
        }

        drawBackground(guiGraphics, this.m_7828_(), this.m_94899_());
        Font font = toastComponent.m_94929_().f_91062_;

        guiGraphics.m_280614_(font, this.title, 18, 7, 0xFFFF00, false);
        for (int i = 0; i < this.bodyLines.size(); i++) {
            guiGraphics.m_280649_(font, this.bodyLines.get(i), 18, 18 + i * 12, 0xFFFFFF, false);
        }

        // For example, a completed job's 8000 ms is multiplied by the component's factor before
        // the comparison; once that time has passed, HIDE is returned.
        return timeSinceLastVisible < (long) this.displayTimeMs * toastComponent.m_264542_()
                ? Visibility.SHOW : Visibility.HIDE;
    }

    @Override
    public int m_7828_() {
        return this.width;
    }

    @Override
    public int m_94899_() {
        // Room for at least one line is kept, so an empty body still gives a height of 32, and two
        // lines give 44.
        return 20 + Math.max(this.bodyLines.size(), 1) * 12;
    }

    private static void drawBackground(GuiGraphics guiGraphics, int width, int height) {
        // A toast of width 160 and at most 32 high takes the texture in one piece; any other size
        // is built row by row.
        if (width == 160 && height <= 32) {
            guiGraphics.m_280218_(f_94893_, 0, 0, 0, 64, width, height);
            return;
        }

        // The bottom slice is at most 4 high. For a height of 44: the top row covers 0 to 28, the
        // middle rows start at 28 and 38 with heights 12 and 2, and the bottom row sits at 40.
        // Rows advance by 10 but can be 16 tall, so taller middle rows overlap.
        int bottomHeight = Math.min(4, height - 28);
        drawRow(guiGraphics, width, 0, 0, 28);
        for (int i = 28; i < height - bottomHeight; i += 10) {
            drawRow(guiGraphics, width, 16, i, Math.min(16, height - i - bottomHeight));
        }
        drawRow(guiGraphics, width, 32 - bottomHeight, height - bottomHeight, bottomHeight);
    }

    private static void drawRow(GuiGraphics guiGraphics, int width, int vOffset, int y, int h) {
        // The top row uses a 20-wide left cap and the other rows a 5-wide one. The right cap is 60
        // wide unless the width is smaller.
        int leftWidth = vOffset == 0 ? 20 : 5;
        int rightWidth = Math.min(60, width - leftWidth);

        guiGraphics.m_280218_(f_94893_, 0, y, 0, 64 + vOffset, leftWidth, h);
        int x = leftWidth;
        // The middle filler is tiled in pieces up to 64 wide, taken from u 32. At width 240 with a
        // left cap of 20, it draws 64, 64 and 32 pixels at x 20, 84 and 148, then the right cap at
        // x 180 from u 100.
        while (x < width - rightWidth) {
            guiGraphics.m_280218_(f_94893_, x, y, 32, 64 + vOffset, Math.min(64, width - x - rightWidth), h);
            x += 64;
        }
        guiGraphics.m_280218_(f_94893_, width - rightWidth, y, 160 - rightWidth, 64 + vOffset, rightWidth, h);
    }

    static int durationFor(com.aldetra.crafting.job.JobState state) {
        return switch (state) {
            // Durations are in milliseconds; failed and blocked jobs stay longest, at 12 seconds.
            case COMPLETED -> 8_000;
            case FAILED, BLOCKED -> 12_000;
            case CANCELLED -> 7_000;
            default -> 6_000;
        };
    }

    static net.minecraft.sounds.SoundEvent soundFor(com.aldetra.crafting.job.JobState state) {
        return switch (state) {
            case COMPLETED -> net.minecraft.sounds.SoundEvents.f_12496_;
            case FAILED, BLOCKED -> net.minecraft.sounds.SoundEvents.f_12209_.m_203334_();
            case CANCELLED -> net.minecraft.sounds.SoundEvents.f_12490_.m_203334_();
            default -> net.minecraft.sounds.SoundEvents.f_12497_;
        };
    }
}
