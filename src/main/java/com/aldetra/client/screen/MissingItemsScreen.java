/*
 * Shows a centered, fixed-size window that lists item stacks and their amounts, largest amount
 * first. The window has a header, a summary with the item count and total, a scrollable striped
 * list, and a footer with clear and close buttons. Each render pass works out all geometry from
 * the screen size and the layout constants, then draws the panels from top to bottom. drawList
 * records the row under the mouse, so the tooltip is drawn last. Click handling repeats the footer
 * geometry of drawFooter, so the two must change together.
 */
package com.aldetra.client.screen;

import com.aldetra.model.StackAmount;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class MissingItemsScreen extends Screen {
    private static final int WINDOW_WIDTH = 232;
    private static final int WINDOW_HEIGHT = 210;
    private static final int OUTER_COLOR = 0xFF8B8B8B;
    private static final int INNER_COLOR = 0xFF1A1A1A;
    private static final int PANEL_COLOR = 0xFF111111;
    private static final int PANEL_INSET_COLOR = 0xFF2A2A2A;
    private static final int ROW_COLOR = 0xFF202020;
    private static final int ROW_ALT_COLOR = 0xFF252525;
    private static final int SCROLL_TRACK_COLOR = 0xFF353535;
    private static final int SCROLL_THUMB_COLOR = 0xFFB0B0B0;
    private static final int HEADER_TEXT_COLOR = 0xFF404040;
    private static final int BODY_TEXT_COLOR = 0xFFE6E6E6;
    private static final int MUTED_TEXT_COLOR = 0xFF9A9A9A;
    private static final int ACCENT_TEXT_COLOR = 0xFF54F0C8;
    /**
     * The vertical constants fix the list area: 210 minus both paddings, header, summary, footer,
     * the three 6-pixel gaps and the two 3-pixel insets leaves 100 pixels, which visibleRows turns
     * into 5 rows of 18.
     */
    private static final int PADDING = 8;
    private static final int HEADER_HEIGHT = 18;
    private static final int SUMMARY_HEIGHT = 32;
    private static final int FOOTER_HEIGHT = 20;
    private static final int ROW_HEIGHT = 18;
    private static final int SCROLLBAR_WIDTH = 8;
    private static final int CLEAR_BUTTON_WIDTH = 72;
    private static final int CLOSE_BUTTON_WIDTH = 56;

    private final Screen previousScreen;
    /**
     * This is the screen's own mutable copy, so the clear button empties it without touching the
     * list the caller passed in.
     */
    private final List<StackAmount> missingItems;
    private final Runnable clearAction;
    /**
     * Index of the first shown row, kept within 0..maxScrollOffset by the scroll handler and reset
     * to 0 when the list is cleared.
     */
    private int scrollOffset;
    private int maxScrollOffset;
    /**
     * Reset and set by drawList during each render, then read later in the same render call to
     * choose the tooltip; it is null when no row is under the mouse.
     */
    private StackAmount hoveredStack;

    public MissingItemsScreen(Component title, List<StackAmount> missingItems, Screen previousScreen, Runnable clearAction) {
        super(title);
        this.previousScreen = previousScreen;
        this.clearAction = clearAction;
        // Items are sorted by amount, highest first, with ties ordered by fallback display name.
        // The result is wrapped in an ArrayList because Stream.toList returns an unmodifiable list
        // and the clear click calls clear() on it.
        this.missingItems = new ArrayList<>(missingItems.stream()
                .sorted(Comparator.comparingLong(StackAmount::amount).reversed()
                        .thenComparing(StackAmount::displayNameOrFallback))
                .toList());
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        this.scrollOffset = 0;
        // With 12 items and 5 visible rows the offset can range over 0..7. With 5 or fewer items
        // it stays 0, and drawScrollbar then fills the whole track.
        this.maxScrollOffset = Math.max(0, missingItems.size() - visibleRows());
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(guiGraphics);

        int left = left();
        int top = top();
        int right = left + WINDOW_WIDTH;
        int bottom = top + WINDOW_HEIGHT;

        drawWindow(guiGraphics, left, top, right, bottom);
        drawHeader(guiGraphics, left, top);
        drawSummary(guiGraphics, left, top);
        // drawList must run before the tooltip code below, because it is what sets hoveredStack
        // for this frame's mouse position.
        drawList(guiGraphics, left, top, mouseX, mouseY);
        drawFooter(guiGraphics, left, top, mouseX, mouseY);

        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        if (hoveredStack != null) {
            // A blank display name falls back to passing a one-item copy of the stack itself;
            // otherwise the stored name is shown as literal text.
            if (hoveredStack.displayName().isBlank()) {
                guiGraphics.m_280153_(this.f_96547_, hoveredStack.stack().toStack(1), mouseX, mouseY);
            } else {
                guiGraphics.m_280557_(this.f_96547_, Component.m_237113_(hoveredStack.displayName()), mouseX, mouseY);
            }
        }
    }

    private void drawWindow(GuiGraphics guiGraphics, int left, int top, int right, int bottom) {
        guiGraphics.m_280509_(left, top, right, bottom, OUTER_COLOR);
        guiGraphics.m_280509_(left + 1, top + 1, right - 1, bottom - 1, INNER_COLOR);
    }

    private void drawHeader(GuiGraphics guiGraphics, int left, int top) {
        int headerTop = top + PADDING;
        int headerBottom = headerTop + HEADER_HEIGHT;
        guiGraphics.m_280509_(left + PADDING, headerTop, left + WINDOW_WIDTH - PADDING, headerBottom, PANEL_COLOR);
        guiGraphics.m_280509_(left + PADDING + 1, headerTop + 1, left + WINDOW_WIDTH - PADDING - 1, headerBottom - 1, PANEL_INSET_COLOR);
        guiGraphics.m_280614_(this.f_96547_, this.f_96539_, left + PADDING + 6, headerTop + 5, ACCENT_TEXT_COLOR, false);
    }

    private void drawSummary(GuiGraphics guiGraphics, int left, int top) {
        int summaryTop = top + PADDING + HEADER_HEIGHT + 6;
        int summaryBottom = summaryTop + SUMMARY_HEIGHT;
        guiGraphics.m_280509_(left + PADDING, summaryTop, left + WINDOW_WIDTH - PADDING, summaryBottom, PANEL_COLOR);
        guiGraphics.m_280509_(left + PADDING + 1, summaryTop + 1, left + WINDOW_WIDTH - PADDING - 1, summaryBottom - 1, PANEL_INSET_COLOR);

        String countLine = Component.m_237110_("aldetra.missing.summary.count", missingItems.size()).getString();
        String totalLine = Component.m_237110_("aldetra.missing.summary.total", totalMissingAmount()).getString();
        guiGraphics.m_280056_(this.f_96547_, countLine, left + PADDING + 6, summaryTop + 6, BODY_TEXT_COLOR, false);
        guiGraphics.m_280056_(this.f_96547_, totalLine, left + PADDING + 6, summaryTop + 18, MUTED_TEXT_COLOR, false);
    }

    private void drawList(GuiGraphics guiGraphics, int left, int top, int mouseX, int mouseY) {
        // The list starts after the top padding, the header, a 6-pixel gap, the summary and
        // another gap, which is 70 pixels below the window top.
        int listTop = top + PADDING + HEADER_HEIGHT + 6 + SUMMARY_HEIGHT + 6;
        int listBottom = top + WINDOW_HEIGHT - PADDING - FOOTER_HEIGHT - 6;
        int listLeft = left + PADDING;
        int listRight = left + WINDOW_WIDTH - PADDING;
        // This leaves room at the right for the 8-pixel scrollbar plus a 3-pixel gap; the
        // scrollbar is drawn from contentRight + 2.
        int contentRight = listRight - SCROLLBAR_WIDTH - 3;
        guiGraphics.m_280509_(listLeft, listTop, listRight, listBottom, PANEL_COLOR);
        guiGraphics.m_280509_(listLeft + 1, listTop + 1, listRight - 1, listBottom - 1, PANEL_INSET_COLOR);

        int contentTop = listTop + 3;
        int contentBottom = listBottom - 3;
        // The region given here is exactly the row content rectangle, and the matching m_280618_
        // call comes after the loop but before the scrollbar.
        guiGraphics.m_280588_(listLeft + 1, contentTop, contentRight, contentBottom);

        hoveredStack = null;
        // The loop stops at whichever comes first, the visible row count or the end of the list,
        // so a short or emptied list draws fewer rows.
        for (int row = 0; row < visibleRows() && row + scrollOffset < missingItems.size(); row++) {
            StackAmount stack = missingItems.get(row + scrollOffset);
            int rowTop = contentTop + row * ROW_HEIGHT;
            int rowBottom = rowTop + ROW_HEIGHT - 1;
            // Stripe parity uses the absolute item index rather than the screen row, so each item
            // keeps its shade while the list scrolls.
            int rowColor = ((row + scrollOffset) & 1) == 0 ? ROW_COLOR : ROW_ALT_COLOR;
            guiGraphics.m_280509_(listLeft + 3, rowTop, contentRight - 2, rowBottom, rowColor);

            ItemStack itemStack = stack.stack().toStack(1);
            guiGraphics.m_280480_(itemStack, listLeft + 6, rowTop + 1);
            String itemName = stack.displayNameOrFallback();
            int amountWidth = this.f_96547_.m_92895_("x" + stack.amount());
            // The name gets the width left after the icon column, the amount text and a margin.
            // The content is 205 pixels wide, so an amount 18 pixels wide leaves 205 - 30 - 18 -
            // 10 = 147. The value never drops below 20.
            int availableWidth = Math.max(20, contentRight - (listLeft + 30) - amountWidth - 10);
            String trimmedName = trim(itemName, availableWidth);
            guiGraphics.m_280056_(this.f_96547_, trimmedName, listLeft + 26, rowTop + 5, BODY_TEXT_COLOR, false);
            guiGraphics.m_280056_(this.f_96547_, "x" + stack.amount(), contentRight - amountWidth - 6, rowTop + 5, ACCENT_TEXT_COLOR, false);

            // Bounds are inclusive, and rowBottom is rowTop + 17, so the 1-pixel gap between rows
            // counts as the row above.
            if (mouseX >= listLeft + 3 && mouseX <= contentRight - 2 && mouseY >= rowTop && mouseY <= rowBottom) {
                hoveredStack = stack;
            }
        }
        guiGraphics.m_280618_();
        drawScrollbar(guiGraphics, contentRight + 2, contentTop, contentBottom);
    }

    private void drawScrollbar(GuiGraphics guiGraphics, int left, int top, int bottom) {
        guiGraphics.m_280509_(left, top, left + SCROLLBAR_WIDTH, bottom, SCROLL_TRACK_COLOR);
        // When nothing can scroll, the thumb fills the track; this also keeps the division below
        // from dividing by zero.
        if (maxScrollOffset <= 0) {
            guiGraphics.m_280509_(left + 1, top + 1, left + SCROLLBAR_WIDTH - 1, bottom - 1, SCROLL_THUMB_COLOR);
            return;
        }

        int trackHeight = bottom - top;
        // The thumb is scaled to the visible fraction: 5 rows of 12 items on a 100-pixel track
        // gives 5 * 100 / 12 = 41, with a floor of 12.
        int thumbHeight = Math.max(12, visibleRows() * trackHeight / Math.max(visibleRows(), missingItems.size()));
        int thumbTravel = Math.max(1, trackHeight - thumbHeight);
        // The thumb moves linearly with the offset: with 59 pixels of travel and a maximum of 7,
        // offset 3 puts the thumb 3 * 59 / 7 = 25 pixels down.
        int thumbTop = top + scrollOffset * thumbTravel / maxScrollOffset;
        guiGraphics.m_280509_(left + 1, thumbTop, left + SCROLLBAR_WIDTH - 1, thumbTop + thumbHeight, SCROLL_THUMB_COLOR);
    }

    private void drawFooter(GuiGraphics guiGraphics, int left, int top, int mouseX, int mouseY) {
        int footerTop = top + WINDOW_HEIGHT - PADDING - FOOTER_HEIGHT;
        guiGraphics.m_280614_(this.f_96547_, Component.m_237115_("aldetra.missing.hint"), left + PADDING, footerTop + 6, MUTED_TEXT_COLOR, false);

        // The clear button sits 6 pixels left of the close button: left + 90 to left + 162, while
        // close spans left + 168 to left + 224.
        int clearLeft = left + WINDOW_WIDTH - PADDING - CLOSE_BUTTON_WIDTH - 6 - CLEAR_BUTTON_WIDTH;
        int clearRight = clearLeft + CLEAR_BUTTON_WIDTH;
        boolean clearHovered = mouseX >= clearLeft && mouseX <= clearRight && mouseY >= footerTop && mouseY <= footerTop + FOOTER_HEIGHT;
        guiGraphics.m_280509_(clearLeft, footerTop, clearRight, footerTop + FOOTER_HEIGHT, OUTER_COLOR);
        guiGraphics.m_280509_(clearLeft + 1, footerTop + 1, clearRight - 1, footerTop + FOOTER_HEIGHT - 1, clearHovered ? 0xFF3C3C3C : PANEL_INSET_COLOR);
        Component clearText = Component.m_237115_("aldetra.missing.clear");
        int clearTextWidth = this.f_96547_.m_92852_(clearText);
        guiGraphics.m_280614_(this.f_96547_, clearText, clearLeft + (CLEAR_BUTTON_WIDTH - clearTextWidth) / 2, footerTop + 6, BODY_TEXT_COLOR, false);

        int buttonLeft = left + WINDOW_WIDTH - PADDING - CLOSE_BUTTON_WIDTH;
        int buttonRight = buttonLeft + CLOSE_BUTTON_WIDTH;
        int buttonBottom = footerTop + FOOTER_HEIGHT;
        boolean hovered = mouseX >= buttonLeft && mouseX <= buttonRight && mouseY >= footerTop && mouseY <= buttonBottom;
        guiGraphics.m_280509_(buttonLeft, footerTop, buttonRight, buttonBottom, OUTER_COLOR);
        guiGraphics.m_280509_(buttonLeft + 1, footerTop + 1, buttonRight - 1, buttonBottom - 1, hovered ? 0xFF3C3C3C : PANEL_INSET_COLOR);
        Component closeText = Component.m_237115_("aldetra.overlay.close");
        int textWidth = this.f_96547_.m_92852_(closeText);
        guiGraphics.m_280614_(this.f_96547_, closeText, buttonLeft + (CLOSE_BUTTON_WIDTH - textWidth) / 2, footerTop + 6, BODY_TEXT_COLOR, false);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double scrollY) {
        if (isInsideList(mouseX, mouseY)) {
            // Each event moves exactly one row whatever its magnitude. Positive scrollY lowers the
            // offset, and the result is clamped to 0..maxScrollOffset.
            scrollOffset = Math.max(0, Math.min(maxScrollOffset, scrollOffset - (int) Math.signum(scrollY)));
            return true;
        }
        return super.m_6050_(mouseX, mouseY, scrollY);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // This geometry must match drawFooter exactly, or clicks land where no button is drawn.
        // The check ignores which mouse button was pressed.
        int footerTop = top() + WINDOW_HEIGHT - PADDING - FOOTER_HEIGHT;
        int clearLeft = left() + WINDOW_WIDTH - PADDING - CLOSE_BUTTON_WIDTH - 6 - CLEAR_BUTTON_WIDTH;
        int clearRight = clearLeft + CLEAR_BUTTON_WIDTH;
        if (mouseX >= clearLeft && mouseX <= clearRight && mouseY >= footerTop && mouseY <= footerTop + FOOTER_HEIGHT) {
            // A null action is allowed. The local list is emptied and scrolling reset either way,
            // so the next frame shows an empty list and a full scrollbar thumb.
            if (clearAction != null) {
                clearAction.run();
            }
            missingItems.clear();
            scrollOffset = 0;
            maxScrollOffset = 0;
            return true;
        }
        int buttonLeft = left() + WINDOW_WIDTH - PADDING - CLOSE_BUTTON_WIDTH;
        int buttonRight = buttonLeft + CLOSE_BUTTON_WIDTH;
        int buttonBottom = footerTop + FOOTER_HEIGHT;
        if (mouseX >= buttonLeft && mouseX <= buttonRight && mouseY >= footerTop && mouseY <= buttonBottom) {
            m_7379_();
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public void m_7379_() {
        // Hands previousScreen to m_91152_ instead of calling super, so leaving this screen goes
        // back to the screen passed in.
        this.f_96541_.m_91152_(previousScreen);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    private int left() {
        // Integer division centers the window: a width of 427 gives (427 - 232) / 2 = 97.
        return (this.f_96543_ - WINDOW_WIDTH) / 2;
    }

    private int top() {
        return (this.f_96544_ - WINDOW_HEIGHT) / 2;
    }

    private int visibleRows() {
        // This is the same 100-pixel height that drawList spans from contentTop to contentBottom;
        // 100 / 18 gives 5 rows, and the result is never below 1.
        int listHeight = WINDOW_HEIGHT - PADDING * 2 - HEADER_HEIGHT - 6 - SUMMARY_HEIGHT - 6 - FOOTER_HEIGHT - 6 - 6;
        return Math.max(1, listHeight / ROW_HEIGHT);
    }

    private boolean isInsideList(double mouseX, double mouseY) {
        int listTop = top() + PADDING + HEADER_HEIGHT + 6 + SUMMARY_HEIGHT + 6;
        int listBottom = top() + WINDOW_HEIGHT - PADDING - FOOTER_HEIGHT - 6;
        int listLeft = left() + PADDING;
        int listRight = left() + WINDOW_WIDTH - PADDING;
        return mouseX >= listLeft && mouseX <= listRight && mouseY >= listTop && mouseY <= listBottom;
    }

    /**
     * The amounts are summed as a long and recomputed on every render, so the summary reflects the
     * list after a clear.
     */
    private long totalMissingAmount() {
        long total = 0L;
        for (StackAmount stack : missingItems) {
            total += stack.amount();
        }
        return total;
    }

    private String trim(String text, int width) {
        if (this.f_96547_.m_92895_(text) <= width) {
            return text;
        }
        // An overflowing name is cut to the given width minus the width of "...", with at least 10
        // pixels kept, and then "..." is appended.
        return this.f_96547_.m_92834_(text, Math.max(10, width - this.f_96547_.m_92895_("..."))) + "...";
    }
}
