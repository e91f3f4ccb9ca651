/*
 * Client screen for a crafting machine that lists craftable items, starts crafts for a chosen item
 * and amount, and shows the machine's job queue, status and missing materials. Data flows one way:
 * requestSnapshot asks the server for state, MachineClientState.get returns the latest snapshot
 * for this block position, and the text panels, buttons and activity ring read it again on each
 * draw. User actions (start, cancel, clear jobs, clear missing) only send packets and never change
 * the snapshot locally; results appear once a newer snapshot arrives. A side panel for missing
 * materials is drawn on top of the GUI when toggled, and m_6375_ and m_6050_ handle clicks and
 * scrolls on it before the normal GUI does.
 */
package com.aldetra.client.screen;

import com.aldetra.client.MachineClientState;
import com.aldetra.common.content.tile.AldeTraBlockEntity;
import com.aldetra.common.content.tile.AldeTraMachineState;
import com.aldetra.common.inventory.AldeTraMenu;
import com.aldetra.compat.mekanism.client.CraftableItemCatalog;
import com.aldetra.crafting.job.AutoCraftJob;
import com.aldetra.crafting.job.JobState;
import com.aldetra.model.ItemIdentity;
import com.aldetra.model.StackAmount;
import com.aldetra.network.ModNetwork;
import com.aldetra.network.packet.C2SCancelMachineJobPacket;
import com.aldetra.network.packet.C2SClearMachineJobsPacket;
import com.aldetra.network.packet.C2SClearMachineMissingPacket;
import com.aldetra.network.packet.C2SRequestMachineSnapshotPacket;
import com.aldetra.network.packet.C2SStartMachineCraftPacket;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import mekanism.api.text.ILangEntry;
import mekanism.client.gui.GuiConfigurableTile;
import mekanism.client.gui.GuiUtils;
import mekanism.client.gui.element.GuiElement;
import mekanism.client.gui.element.GuiInnerScreen;
import mekanism.client.gui.element.bar.GuiVerticalPowerBar;
import mekanism.client.gui.element.button.TranslationButton;
import mekanism.client.gui.element.scroll.GuiSlotScroll;
import mekanism.client.gui.element.tab.GuiEnergyTab;
import mekanism.client.gui.element.text.GuiTextField;
import mekanism.common.inventory.ISlotClickHandler;
import mekanism.common.lib.inventory.HashedItem;
import mekanism.common.util.text.InputValidator;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public class AldeTraScreen extends GuiConfigurableTile<AldeTraBlockEntity, AldeTraMenu> implements ISlotClickHandler {
    private static final ILangEntry START = () -> "aldetra.machine.start";
    private static final ILangEntry CLEAR = () -> "aldetra.machine.clear";
    private static final ILangEntry CANCEL = () -> "aldetra.machine.cancel";
    private static final ILangEntry MISSING = () -> "aldetra.overlay.missing";

    /**
     * Layout sizes; the constructor stores them in f_97726_ and f_97727_, and panelHeight relies
     * on f_97727_ holding GUI_HEIGHT.
     */
    private static final int GUI_WIDTH = 232;
    private static final int GUI_HEIGHT = 334;

    private static final int CONTENT_X = 12;
    private static final int CONTENT_WIDTH = 196;

    private static final int TEXT_WIDTH = 182;

    private static final int TITLE_Y = 6;
    private static final int HEADER_Y = 17;
    private static final int HEADER_HEIGHT = 26;

    private static final int CONTROL_LABEL_Y = 47;
    private static final int FIELD_Y = 57;
    private static final int AMOUNT_WIDTH = 44;
    /**
     * AMOUNT_X = 12 + 196 - 44 = 164, so the amount field ends flush with the content edge at 208;
     * SEARCH_WIDTH = 164 - 12 - 8 = 144 leaves an 8-pixel gap between the two fields.
     */
    private static final int AMOUNT_X = CONTENT_X + CONTENT_WIDTH - AMOUNT_WIDTH;
    private static final int SEARCH_WIDTH = AMOUNT_X - CONTENT_X - 8;
    private static final int START_Y = 73;

    private static final int CRAFTABLES_LABEL_Y = 91;
    private static final int LIST_Y = 100;
    private static final int LIST_COLUMNS = 9;
    private static final int LIST_ROWS = 4;
    private static final int DETAILS_LABEL_Y = 176;
    private static final int DETAILS_Y = 185;
    private static final int DETAILS_HEIGHT = 48;
    private static final int ACTIVITY_Y = 237;
    private static final int ACTIVITY_HEIGHT = 22;
    private static final int ACTION_Y = 263;
    /**
     * Three action buttons of 62 plus two gaps of 5 give 196, exactly CONTENT_WIDTH, so they start
     * at x 12, 79 and 146.
     */
    private static final int ACTION_BUTTON_WIDTH = 62;
    private static final int ACTION_BUTTON_HEIGHT = 14;
    private static final int ACTION_BUTTON_GAP = 5;
    private static final int QUEUE_LABEL_Y = 281;
    private static final int QUEUE_Y = 290;
    private static final int QUEUE_HEIGHT = 36;

    private static final int POWER_BAR_X = 212;
    private static final int POWER_BAR_Y = HEADER_Y;

    /**
     * Geometry of the missing-materials side panel; panelListTop, panelListBottom and the hit
     * tests all derive from these, so a change here moves drawing and click areas together.
     */
    private static final int PANEL_WIDTH = 160;
    private static final int PANEL_GAP = 2;
    private static final int PANEL_TOP_OFFSET = 34;
    private static final int PANEL_PADDING = 6;
    private static final int PANEL_HEADER_HEIGHT = 16;
    private static final int PANEL_SUMMARY_HEIGHT = 24;
    private static final int PANEL_FOOTER_HEIGHT = 18;
    private static final int PANEL_ROW_HEIGHT = 18;
    private static final int PANEL_SCROLLBAR_WIDTH = 8;
    private static final int PANEL_MUTED_COLOR = 0xFF9A9A9A;
    /**
     * Colors for a missing row's amount, picked in renderMissingPanel by how much is already
     * stored.
     */
    private static final int AMOUNT_NONE_COLOR = 0xFFFF6B6B;
    private static final int AMOUNT_PARTIAL_COLOR = 0xFFFFB05C;
    private static final int AMOUNT_READY_COLOR = 0xFF6CE98E;

    private static final String TITLE_KEY = "block.aldetra.aldetra";

    private static final int ACTIVITY_OUTER_COLOR = 0xFF5E5E5E;
    private static final int ACTIVITY_INNER_COLOR = 0xFF151515;
    private static final int ACTIVITY_RING_IDLE = 0xFF2E4D46;
    private static final int ACTIVITY_RING_ACTIVE = 0xFF54F0C8;
    private static final int ACTIVITY_TEXT_COLOR = 0xFFB9FFF0;
    private static final int ACTIVITY_TEXT_IDLE = 0xFF8A8A8A;

    private GuiTextField searchField;
    private GuiTextField amountField;
    private TranslationButton startButton;
    private TranslationButton clearButton;
    private TranslationButton cancelButton;
    private TranslationButton missingButton;
    /**
     * Replaced as a whole by refreshCraftables, never edited in place; the slot scroll reads a
     * fresh copy each time.
     */
    private List<CraftableSlot> craftables = List.of();
    /**
     * Item chosen from the list; set by onClick and reset to null when a new search filters it
     * out.
     */
    private ItemIdentity selected;
    /**
     * Game time of the last snapshot request, used by requestSnapshot to throttle polling.
     */
    private long lastSnapshotRequest;
    private boolean missingPanelOpen;
    /**
     * Index into the sorted missing rows of the first row shown; clamped on every panel draw and
     * reset whenever the panel is toggled or cleared.
     */
    private int missingScrollOffset;

    public AldeTraScreen(AldeTraMenu container, Inventory inv, Component title) {
        super(container, inv, title);
        this.f_97726_ = GUI_WIDTH;
        this.f_97727_ = GUI_HEIGHT;
        this.dynamicSlots = true;
    }

    @Override
    protected void addGuiElements() {
        super.addGuiElements();
        addRenderableWidget(new GuiInnerScreen(this, CONTENT_X, HEADER_Y, CONTENT_WIDTH, HEADER_HEIGHT, this::topScreen));
        this.searchField = addRenderableWidget(new GuiTextField(this, CONTENT_X, FIELD_Y, SEARCH_WIDTH, 12));
        this.searchField.setMaxLength(64);
        // Any edit to the search text rebuilds the craftables list at once.
        this.searchField.setResponder(ignored -> refreshCraftables());
        this.amountField = addRenderableWidget(new GuiTextField(this, AMOUNT_X, FIELD_Y, AMOUNT_WIDTH, 12));
        // Seven digits with a digit-only validator keeps the amount at most 9999999, so parsing it
        // in startCraft cannot overflow a long.
        this.amountField.setMaxLength(7);
        this.amountField.setInputValidator(InputValidator.DIGIT);
        this.amountField.setText("1");
        this.startButton = addRenderableWidget(new TranslationButton(this, CONTENT_X, START_Y, CONTENT_WIDTH, 14, START, this::startCraft));
        // The start button begins with f_93623_ false and is switched on only after an item is
        // selected on a bound frequency.
        this.startButton.f_93623_ = false;
        this.cancelButton = addRenderableWidget(new TranslationButton(this, CONTENT_X, ACTION_Y, ACTION_BUTTON_WIDTH, ACTION_BUTTON_HEIGHT, CANCEL, this::cancelActiveJob));
        this.missingButton = addRenderableWidget(new TranslationButton(this, CONTENT_X + ACTION_BUTTON_WIDTH + ACTION_BUTTON_GAP, ACTION_Y, ACTION_BUTTON_WIDTH, ACTION_BUTTON_HEIGHT, MISSING, this::toggleMissingPanel));
        this.clearButton = addRenderableWidget(new TranslationButton(this, CONTENT_X + (ACTION_BUTTON_WIDTH + ACTION_BUTTON_GAP) * 2, ACTION_Y, ACTION_BUTTON_WIDTH, ACTION_BUTTON_HEIGHT, CLEAR, this::clearTerminalJobs));
        this.cancelButton.f_93623_ = false;
        this.clearButton.f_93623_ = false;
        this.missingButton.f_93623_ = false;
        // The list supplier copies craftables so the scroll widget never holds the list that
        // refreshCraftables later replaces.
        addRenderableWidget(new GuiSlotScroll(this, CONTENT_X, LIST_Y, LIST_COLUMNS, LIST_ROWS, () -> List.copyOf(craftables), this));
        addRenderableWidget(new GuiInnerScreen(this, CONTENT_X, DETAILS_Y, CONTENT_WIDTH, DETAILS_HEIGHT, this::detailsScreen));
        addRenderableWidget(new GuiInnerScreen(this, CONTENT_X, QUEUE_Y, CONTENT_WIDTH, QUEUE_HEIGHT, this::queueScreen));
        addRenderableWidget(new GuiVerticalPowerBar(this, tile.getEnergyContainer(), POWER_BAR_X, POWER_BAR_Y));
        addRenderableWidget(new GuiEnergyTab(this, tile.getEnergyContainer(), tile::getActive));
        // Remove elements placed outside the top-left of the GUI, except the energy tab
        List<GuiElement> misaligned = new ArrayList<>();
        for (Renderable renderable : this.f_169369_) {
            if (!(renderable instanceof GuiEnergyTab) && renderable instanceof GuiElement ge
                    && ge.getRelativeX() < 0 && ge.getRelativeY() < 0) {
                misaligned.add(ge);
            }
        }
        misaligned.forEach(this::m_169411_);
        refreshCraftables();
        requestSnapshot(true);
    }

    @Override
    protected void drawForegroundText(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        Component screenTitle = Component.m_237115_(TITLE_KEY);
        // The title is centered: x is f_97726_ minus the measured title width, halved.
        guiGraphics.m_280614_(this.f_96547_, screenTitle, (this.f_97726_ - this.f_96547_.m_92852_(screenTitle)) / 2, TITLE_Y, this.titleTextColor(), false);
        drawString(guiGraphics, Component.m_237115_("aldetra.machine.search"), CONTENT_X, CONTROL_LABEL_Y, titleTextColor());
        Component amountLabel = Component.m_237115_("aldetra.machine.amount");
        // The amount label is right-aligned so it ends at x 208, above the right edge of the
        // amount field.
        drawString(guiGraphics, amountLabel, CONTENT_X + CONTENT_WIDTH - this.f_96547_.m_92852_(amountLabel), CONTROL_LABEL_Y, titleTextColor());
        drawString(guiGraphics, Component.m_237115_("aldetra.machine.craftables"), CONTENT_X, CRAFTABLES_LABEL_Y, titleTextColor());
        drawString(guiGraphics, Component.m_237115_("aldetra.machine.selection"), CONTENT_X, DETAILS_LABEL_Y, titleTextColor());
        drawActivityLoop(guiGraphics);
        MachineClientState.Snapshot snapshot = snapshot();
        String queueLabel = Component.m_237115_("aldetra.machine.queue").getString();
        // The job count is appended only when the snapshot has jobs, so an empty or absent
        // snapshot shows the bare label.
        if (snapshot != null && !snapshot.jobs().isEmpty()) {
            queueLabel += " (" + snapshot.jobs().size() + ")";
        }
        guiGraphics.m_280056_(this.f_96547_, queueLabel, CONTENT_X, QUEUE_LABEL_Y, this.titleTextColor(), false);
        if (this.missingPanelOpen) {
            // Highlight frame around the missing button while the panel is open
            int bx = CONTENT_X + ACTION_BUTTON_WIDTH + ACTION_BUTTON_GAP;
            guiGraphics.m_280509_(bx - 1, ACTION_Y - 1, bx + ACTION_BUTTON_WIDTH + 1, ACTION_Y, ACTIVITY_RING_ACTIVE);
            guiGraphics.m_280509_(bx - 1, ACTION_Y + ACTION_BUTTON_HEIGHT, bx + ACTION_BUTTON_WIDTH + 1, ACTION_Y + ACTION_BUTTON_HEIGHT + 1, ACTIVITY_RING_ACTIVE);
            guiGraphics.m_280509_(bx - 1, ACTION_Y, bx, ACTION_Y + ACTION_BUTTON_HEIGHT, ACTIVITY_RING_ACTIVE);
            guiGraphics.m_280509_(bx + ACTION_BUTTON_WIDTH, ACTION_Y, bx + ACTION_BUTTON_WIDTH + 1, ACTION_Y + ACTION_BUTTON_HEIGHT, ACTIVITY_RING_ACTIVE);
        }
    }

    @Override
    public void m_181908_() {
        super.m_181908_();
        requestSnapshot(false);
        MachineClientState.Snapshot snapshot = snapshot();
        // Cancel is usable only when some job is not in a terminal state; clear only when at least
        // one job is terminal.
        this.cancelButton.f_93623_ = snapshot != null && activeJob(snapshot) != null;
        this.clearButton.f_93623_ = snapshot != null && snapshot.jobs().stream().anyMatch(job -> job.state().isTerminal());
        // The missing button is always usable so the panel can be opened even with nothing
        // missing.
        this.missingButton.f_93623_ = true;
        int missingCount = snapshot == null ? 0 : snapshot.missing().size();
        // With missing materials the label carries their count; otherwise it falls back to the
        // plain key used at construction.
        this.missingButton.m_93666_(missingCount > 0
                ? Component.m_237110_("aldetra.machine.missing_count", missingCount)
                : Component.m_237115_("aldetra.overlay.missing"));
    }

    @Override
    public void onClick(Supplier<IScrollableSlot> slotProvider, int button, boolean hasShiftDown, ItemStack heldItem) {
        IScrollableSlot slot = slotProvider.get();
        if (slot instanceof CraftableSlot craftableSlot) {
            selected = craftableSlot.identity();
            startButton.f_93623_ = tile.isFrequencyBoundForGui();
        }
    }

    private void refreshCraftables() {
        // searchField is still null when this runs before the field exists, so an empty filter is
        // used then.
        List<ItemStack> filtered = CraftableItemCatalog.filtered(searchField == null ? "" : searchField.getText());
        List<CraftableSlot> updated = new ArrayList<>(filtered.size());
        for (ItemStack stack : filtered) {
            // Each stack is copied with a count of 1, so slots differ only by item identity and
            // not by amount.
            updated.add(new CraftableSlot(stack.m_255036_(1)));
        }
        craftables = List.copyOf(updated);
        // If the previous selection is no longer in the filtered list it is dropped, which also
        // disables the start button below.
        if (selected != null && craftables.stream().noneMatch(slot -> slot.identity().equals(selected))) {
            selected = null;
        }
        if (startButton != null) {
            startButton.f_93623_ = selected != null && tile.isFrequencyBoundForGui();
        }
    }

    /**
     * Sends a start request for the selected item; nothing happens without a selection.
     */
    private void startCraft() {
        if (selected == null) {
            return;
        }
        // Empty or unparsable text throws NumberFormatException and leaves amount at 1; "0" is
        // raised to 1 by Math.max, so at least one item is always requested.
        long amount = 1L;
        try {
            amount = Math.max(1L, Long.parseLong(amountField.getText().trim()));
        } catch (NumberFormatException ignored) {
        }
        ModNetwork.CHANNEL.sendToServer(new C2SStartMachineCraftPacket(tile.m_58899_(), selected, amount));
        // A forced snapshot request follows so the new job shows without waiting for the polling
        // interval.
        requestSnapshot(true);
    }

    /**
     * Cancels only the first non-terminal job in snapshot order, which is the same job activeJob
     * returns, and sends at most one packet.
     */
    private void cancelActiveJob() {
        MachineClientState.Snapshot snapshot = snapshot();
        if (snapshot == null) {
            return;
        }
        for (AutoCraftJob job : snapshot.jobs()) {
            if (!job.state().isTerminal()) {
                ModNetwork.CHANNEL.sendToServer(new C2SCancelMachineJobPacket(tile.m_58899_(), job.jobId()));
                return;
            }
        }
    }

    /**
     * Sends the request unconditionally; the clear button's state in m_181908_ is the only check
     * that terminal jobs exist.
     */
    private void clearTerminalJobs() {
        ModNetwork.CHANNEL.sendToServer(new C2SClearMachineJobsPacket(tile.m_58899_()));
    }

    private void toggleMissingPanel() {
        this.missingPanelOpen = !this.missingPanelOpen;
        // Scrolling restarts at the top each time the panel opens or closes.
        this.missingScrollOffset = 0;
    }

    /**
     * Pairs a missing stack with the stored amount the snapshot reports for it.
     */
    private record MissingRow(StackAmount stack, long stored) {
    }

    /**
     * Rows are built by index first so storedFor(i) matches missing().get(i); sorting after that
     * keeps each stored amount with its stack.
     */
    private List<MissingRow> missingRows() {
        MachineClientState.Snapshot snapshot = snapshot();
        if (snapshot == null || snapshot.missing().isEmpty()) {
            return List.of();
        }
        List<MissingRow> rows = new ArrayList<>(snapshot.missing().size());
        for (int i = 0; i < snapshot.missing().size(); i++) {
            rows.add(new MissingRow(snapshot.missing().get(i), snapshot.storedFor(i)));
        }
        // Largest missing amount first, ties by display name; for example 64 iron, 8 gold and 8
        // copper sort as iron, copper, gold.
        rows.sort(Comparator.comparingLong((MissingRow row) -> row.stack().amount()).reversed()
                .thenComparing(row -> row.stack().displayNameOrFallback()));
        return rows;
    }

    private int panelLeft() {
        // The panel sits PANEL_GAP to the right of f_97735_ + f_97726_, but the min pulls it left
        // so it ends 2 pixels before f_96543_.
        return Math.min(this.f_97735_ + this.f_97726_ + PANEL_GAP, this.f_96543_ - PANEL_WIDTH - 2);
    }

    private int panelTop() {
        return this.f_97736_ + PANEL_TOP_OFFSET;
    }

    private int panelHeight() {
        // With f_97727_ at 334 this gives a 300-pixel tall panel.
        return this.f_97727_ - PANEL_TOP_OFFSET;
    }

    private int panelListTop() {
        // The list starts 6 + 16 + 24 + 4 = 50 pixels below the panel top, after padding, header,
        // summary and a spacer.
        return panelTop() + PANEL_PADDING + PANEL_HEADER_HEIGHT + PANEL_SUMMARY_HEIGHT + 4;
    }

    private int panelListBottom() {
        // With a 300 height the list ends at panelTop + 300 - 6 - 18 - 4 = panelTop + 272, above
        // the footer button.
        return panelTop() + panelHeight() - PANEL_PADDING - PANEL_FOOTER_HEIGHT - 4;
    }

    private int missingVisibleRows() {
        // (272 - 50 - 4) / 18 = 218 / 18 = 12 visible rows; at least 1 even if the panel became
        // too short.
        return Math.max(1, (panelListBottom() - panelListTop() - 4) / PANEL_ROW_HEIGHT);
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        if (this.missingPanelOpen) {
            renderMissingPanel(guiGraphics, mouseX, mouseY);
        }
    }

    /**
     * Draws header with close button, summary, scrollable list with tooltip and the clear footer;
     * hit tests in isInsidePanelClose and isInsidePanelClear must stay in step with these
     * coordinates.
     */
    private void renderMissingPanel(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        int left = panelLeft();
        int top = panelTop();
        int right = left + PANEL_WIDTH;
        int bottom = top + panelHeight();
        List<MissingRow> rows = missingRows();
        int maxScroll = Math.max(0, rows.size() - missingVisibleRows());
        // The offset is clamped every frame because a newer snapshot can shrink the list below the
        // stored offset; with 20 rows and 12 visible, maxScroll is 8.
        this.missingScrollOffset = Math.max(0, Math.min(this.missingScrollOffset, maxScroll));

        GuiUtils.renderBackgroundTexture(guiGraphics, BASE_BACKGROUND, 4, 4, left, top, PANEL_WIDTH, panelHeight(), 256, 256);

        int headerTop = top + PANEL_PADDING;
        Component title = Component.m_237115_("aldetra.missing.title");
        guiGraphics.m_280614_(this.f_96547_, fit(title, PANEL_WIDTH - PANEL_PADDING * 2 - 14), left + PANEL_PADDING + 1, headerTop + 1, titleTextColor(), false);
        boolean closeHovered = isInsidePanelClose(mouseX, mouseY);
        int closeLeft = right - PANEL_PADDING - 9;
        // The 11x11 close button starts one pixel left of and above closeLeft and headerTop,
        // matching the hit box in isInsidePanelClose.
        drawPixelButton(guiGraphics, closeLeft - 1, headerTop - 1, 11, 11, closeHovered, true);
        guiGraphics.m_280056_(this.f_96547_, "x", closeLeft + 2, headerTop, 0xFF303030, false);

        int summaryTop = headerTop + PANEL_HEADER_HEIGHT;
        GuiUtils.renderBackgroundTexture(guiGraphics, GuiInnerScreen.SCREEN, 32, 32, left + PANEL_PADDING, summaryTop, PANEL_WIDTH - PANEL_PADDING * 2, PANEL_SUMMARY_HEIGHT, 256, 256);
        // Sums every row's amount for the summary line; a long holds the total across all rows.
        long totalMissing = 0L;
        for (MissingRow row : rows) {
            totalMissing += row.stack().amount();
        }
        guiGraphics.m_280614_(this.f_96547_, fit(Component.m_237110_("aldetra.missing.summary.count", rows.size()), PANEL_WIDTH - PANEL_PADDING * 2 - 8), left + PANEL_PADDING + 4, summaryTop + 4, screenTextColor(), false);
        guiGraphics.m_280614_(this.f_96547_, fit(Component.m_237110_("aldetra.missing.summary.total", totalMissing), PANEL_WIDTH - PANEL_PADDING * 2 - 8), left + PANEL_PADDING + 4, summaryTop + 14, PANEL_MUTED_COLOR, false);

        int listTop = panelListTop();
        int listBottom = panelListBottom();
        int listLeft = left + PANEL_PADDING;
        int listRight = right - PANEL_PADDING;
        // Row content ends 3 pixels before the scrollbar, which sits at contentRight + 2 and is
        // PANEL_SCROLLBAR_WIDTH wide.
        int contentRight = listRight - PANEL_SCROLLBAR_WIDTH - 3;

        GuiUtils.renderBackgroundTexture(guiGraphics, GuiInnerScreen.SCREEN, 32, 32, listLeft, listTop, listRight - listLeft, listBottom - listTop, 256, 256);
        // An empty list shows a centered message and skips the scrollbar entirely.
        if (rows.isEmpty()) {
            Component empty = Component.m_237115_("aldetra.missing.empty");
            guiGraphics.m_280614_(this.f_96547_, fit(empty, contentRight - listLeft - 8), listLeft + 4, (listTop + listBottom) / 2 - 4, PANEL_MUTED_COLOR, false);
        } else {
            MissingRow hoveredRow = null;
            int contentTop = listTop + 3;
            // Rows are drawn between this call and m_280618_, with the bounds given here.
            guiGraphics.m_280588_(listLeft + 2, contentTop, contentRight, listBottom - 3);
            // Stops at the visible row count or at the end of the list, whichever comes first, so
            // a short final page leaves empty space.
            for (int i = 0; i < missingVisibleRows() && i + this.missingScrollOffset < rows.size(); i++) {
                MissingRow row = rows.get(i + this.missingScrollOffset);
                int rowTop = contentTop + i * PANEL_ROW_HEIGHT;
                int rowBottom = rowTop + PANEL_ROW_HEIGHT - 1;
                guiGraphics.m_280480_(row.stack().stack().toStack(1), listLeft + 4, rowTop + 1);
                String amountText = "x" + row.stack().amount();
                int amountWidth = this.f_96547_.m_92895_(amountText);
                // Nothing stored gives red, enough stored gives green, anything between gives
                // orange; needing 16 with 5 stored is orange.
                int amountColor = row.stored() <= 0 ? AMOUNT_NONE_COLOR : row.stored() >= row.stack().amount() ? AMOUNT_READY_COLOR : AMOUNT_PARTIAL_COLOR;
                // The name gets the space left after the icon and the amount text, but never less
                // than 20 pixels.
                int nameWidth = Math.max(20, contentRight - (listLeft + 24) - amountWidth - 6);
                guiGraphics.m_280614_(this.f_96547_, fit(Component.m_237113_(row.stack().displayNameOrFallback()), nameWidth), listLeft + 23, rowTop + 5, screenTextColor(), false);
                guiGraphics.m_280056_(this.f_96547_, amountText, contentRight - amountWidth - 4, rowTop + 5, amountColor, false);
                // The hover test uses the same bounds as the highlight so at most one row is
                // hovered per frame; its tooltip is drawn after the loop.
                if (mouseX >= listLeft && mouseX < contentRight && mouseY >= rowTop && mouseY <= rowBottom) {
                    hoveredRow = row;
                    guiGraphics.m_280509_(listLeft + 2, rowTop, contentRight - 1, rowBottom, 0x30FFFFFF);
                }
            }
            guiGraphics.m_280618_();
            drawPanelScrollbar(guiGraphics, contentRight + 2, contentTop, listBottom - 3, rows.size(), maxScroll);
            if (hoveredRow != null) {
                guiGraphics.m_280666_(this.f_96547_, List.of(
                        Component.m_237113_(hoveredRow.stack().displayNameOrFallback()),
                        Component.m_237110_("aldetra.toast.missing_material", hoveredRow.stack().displayNameOrFallback(), hoveredRow.stack().amount()),
                        Component.m_237110_("aldetra.missing.available", hoveredRow.stored())
                ), mouseX, mouseY);
            }
        }

        int footerTop = bottom - PANEL_PADDING - PANEL_FOOTER_HEIGHT;
        // The clear footer is drawn disabled and never shows hover when there are no rows,
        // matching the check in m_6375_.
        boolean clearEnabled = !rows.isEmpty();
        boolean clearHovered = clearEnabled && isInsidePanelClear(mouseX, mouseY);
        drawPixelButton(guiGraphics, listLeft, footerTop, listRight - listLeft, PANEL_FOOTER_HEIGHT, clearHovered, clearEnabled);
        Component clearText = Component.m_237115_("aldetra.missing.clear");
        int clearColor = clearEnabled ? 0xFF303030 : 0xFF707070;
        guiGraphics.m_280614_(this.f_96547_, clearText, listLeft + ((listRight - listLeft) - this.f_96547_.m_92852_(clearText)) / 2, footerTop + 5, clearColor, false);
    }

    /**
     * Draws a bevelled button: dark outline, body shaded by enabled and hover state, light top and
     * left edges, dark bottom and right edges.
     */
    private static void drawPixelButton(GuiGraphics guiGraphics, int x, int y, int width, int height, boolean hovered, boolean enabled) {
        int body = !enabled ? 0xFF8B8B8B : hovered ? 0xFFB4B4B4 : 0xFF9D9D9D;
        guiGraphics.m_280509_(x, y, x + width, y + height, 0xFF373737);
        guiGraphics.m_280509_(x + 1, y + 1, x + width - 1, y + height - 1, body);
        guiGraphics.m_280509_(x + 1, y + 1, x + width - 1, y + 2, 0xFFDADADA);
        guiGraphics.m_280509_(x + 1, y + 1, x + 2, y + height - 1, 0xFFDADADA);
        guiGraphics.m_280509_(x + 1, y + height - 2, x + width - 1, y + height - 1, 0xFF565656);
        guiGraphics.m_280509_(x + width - 2, y + 2, x + width - 1, y + height - 1, 0xFF565656);
    }

    /**
     * When nothing scrolls the track is filled with a plain inner bar and no thumb is drawn.
     */
    private void drawPanelScrollbar(GuiGraphics guiGraphics, int left, int top, int bottom, int rowCount, int maxScroll) {
        guiGraphics.m_280509_(left, top, left + PANEL_SCROLLBAR_WIDTH, bottom, 0xFF353535);
        int trackHeight = bottom - top;
        if (maxScroll <= 0) {
            guiGraphics.m_280509_(left + 1, top + 1, left + PANEL_SCROLLBAR_WIDTH - 1, bottom - 1, 0xFF6E6E6E);
            return;
        }
        // The thumb is sized by the visible fraction with a 10-pixel minimum; with a 216 track, 12
        // visible and 20 rows it is 12 * 216 / 20 = 129.
        int thumbHeight = Math.max(10, missingVisibleRows() * trackHeight / Math.max(missingVisibleRows(), rowCount));
        int thumbTravel = Math.max(1, trackHeight - thumbHeight - 2);
        // The thumb moves over thumbTravel = 216 - 129 - 2 = 85 pixels; at offset 4 of maxScroll 8
        // it sits 4 * 85 / 8 = 42 pixels below top + 1.
        int thumbTop = top + 1 + (this.missingScrollOffset * thumbTravel / maxScroll);
        guiGraphics.m_280509_(left + 1, thumbTop, left + PANEL_SCROLLBAR_WIDTH - 1, thumbTop + thumbHeight, 0xFFB0B0B0);
        guiGraphics.m_280509_(left + 1, thumbTop + thumbHeight - 1, left + PANEL_SCROLLBAR_WIDTH - 1, thumbTop + thumbHeight, 0xFF6E6E6E);
    }

    /**
     * Bounds are inclusive on all sides, so clicks on the panel's edge pixels count as inside.
     */
    private boolean isInsideMissingPanel(double mouseX, double mouseY) {
        return mouseX >= panelLeft() && mouseX <= panelLeft() + PANEL_WIDTH && mouseY >= panelTop() && mouseY <= panelTop() + panelHeight();
    }

    private boolean isInsidePanelClose(double mouseX, double mouseY) {
        int closeLeft = panelLeft() + PANEL_WIDTH - PANEL_PADDING - 9;
        int headerTop = panelTop() + PANEL_PADDING;
        // Covers closeLeft - 1 to closeLeft + 9 and headerTop to headerTop + 10, close to the
        // 11x11 button drawn one pixel higher.
        return mouseX >= closeLeft - 1 && mouseX <= closeLeft + 9 && mouseY >= headerTop && mouseY <= headerTop + 10;
    }

    private boolean isInsidePanelClear(double mouseX, double mouseY) {
        int footerTop = panelTop() + panelHeight() - PANEL_PADDING - PANEL_FOOTER_HEIGHT;
        return mouseX >= panelLeft() + PANEL_PADDING && mouseX <= panelLeft() + PANEL_WIDTH - PANEL_PADDING && mouseY >= footerTop && mouseY <= footerTop + PANEL_FOOTER_HEIGHT;
    }

    private boolean isInsideMissingList(double mouseX, double mouseY) {
        return mouseX >= panelLeft() + PANEL_PADDING && mouseX <= panelLeft() + PANEL_WIDTH - PANEL_PADDING && mouseY >= panelListTop() && mouseY <= panelListBottom();
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (this.missingPanelOpen && isInsideMissingPanel(mouseX, mouseY)) {
            if (isInsidePanelClose(mouseX, mouseY)) {
                this.missingPanelOpen = false;
            } else if (isInsidePanelClear(mouseX, mouseY) && !missingRows().isEmpty()) {
                ModNetwork.CHANNEL.sendToServer(new C2SClearMachineMissingPacket(tile.m_58899_()));
                this.missingScrollOffset = 0;
            }
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (this.missingPanelOpen && isInsideMissingList(mouseX, mouseY)) {
            int maxScroll = Math.max(0, missingRows().size() - missingVisibleRows());
            this.missingScrollOffset = Math.max(0, Math.min(maxScroll, this.missingScrollOffset - (int) Math.signum(delta)));
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    /**
     * Sends a snapshot request unless one was sent within the interval; force bypasses the
     * interval but not the null checks on f_96541_ and its f_91073_.
     */
    private void requestSnapshot(boolean force) {
        if (this.f_96541_ == null || this.f_96541_.f_91073_ == null) {
            return;
        }
        long gameTime = this.f_96541_.f_91073_.m_46467_();
        // Poll faster while the machine is busy
        int interval = this.f_97732_.machineState() == AldeTraMachineState.RUNNING
                || this.f_97732_.machineState() == AldeTraMachineState.PLANNING_ASYNC
                || this.f_97732_.machineState() == AldeTraMachineState.PLANNING_QUEUED ? 5 : 20;
        // With the machine running, a request at game time 100 blocks requests until 105; when
        // idle the next one goes out at 120.
        if (!force && gameTime - this.lastSnapshotRequest < interval) {
            return;
        }
        this.lastSnapshotRequest = gameTime;
        ModNetwork.CHANNEL.sendToServer(new C2SRequestMachineSnapshotPacket(tile.m_58899_()));
    }

    /**
     * Lines for the header box: frequency and machine state when bound, otherwise an unbound
     * notice and the upgrade counts.
     */
    private List<Component> topScreen() {
        MachineClientState.Snapshot snapshot = snapshot();
        if (tile.isFrequencyBoundForGui()) {
            return List.of(
                    fit(Component.m_237110_("block.aldetra.bound_frequency",
                            snapshot == null || snapshot.frequencyName().isBlank() ? "QIO" : snapshot.frequencyName()), TEXT_WIDTH),
                    fit(Component.m_237115_(machineStateKey()), TEXT_WIDTH)
            );
        }
        return List.of(
                fit(Component.m_237115_("block.aldetra.no_frequency_bound"), TEXT_WIDTH),
                fit(Component.m_237110_("aldetra.machine.upgrades", this.f_97732_.speedUpgrades(), this.f_97732_.energyUpgrades()), TEXT_WIDTH)
        );
    }

    /**
     * Builds up to four lines: the goal, a status, the current step, and a missing-materials
     * summary only when something is missing.
     */
    private List<Component> detailsScreen() {
        MachineClientState.Snapshot snapshot = snapshot();
        List<Component> lines = new ArrayList<>();
        AutoCraftJob activeJob = activeJob(snapshot);
        AutoCraftJob goalJob = goalJob(snapshot);
        // A failed job from the same root is preferred over the active job, so a failure further
        // down the chain is shown instead of the job waiting on it.
        AutoCraftJob failedDependency = failedDependency(snapshot, goalJob != null ? goalJob : activeJob);
        AutoCraftJob detailJob = failedDependency != null ? failedDependency : activeJob;
        if (goalJob != null) {
            lines.add(fit(Component.m_237110_("aldetra.machine.goal",
                    goalJob.targetItem().toStack(1).m_41786_(), goalJob.requestedAmount()), TEXT_WIDTH));
        } else if (selected != null) {
            lines.add(fit(Component.m_237110_("aldetra.machine.goal_selected", selected.toStack(1).m_41786_()), TEXT_WIDTH));
        } else {
            lines.add(fit(Component.m_237115_("aldetra.overlay.no_selection"), TEXT_WIDTH));
        }

        if (detailJob != null) {
            // A blank detail message falls back to the machine state key; either value goes
            // through compactStatus.
            lines.add(fit(compactStatus(detailJob.detailMessage().isBlank() ? machineStateKey() : detailJob.detailMessage()), TEXT_WIDTH));
        } else {
            lines.add(fit(compactStatus(machineStateKey()), TEXT_WIDTH));
        }

        // An intermediate job is named before the current recipe; the recipe line appears only
        // when the snapshot's current recipe is not empty.
        if (detailJob != null && detailJob.intermediateJob()) {
            lines.add(fit(Component.m_237110_("aldetra.machine.current_compact",
                    detailJob.targetItem().toStack(1).m_41786_(), detailJob.requestedAmount()), TEXT_WIDTH));
        } else if (snapshot != null && !snapshot.currentRecipe().m_41619_()) {
            lines.add(fit(Component.m_237110_("aldetra.machine.current_recipe_compact",
                    snapshot.currentRecipe().m_41786_()), TEXT_WIDTH));
        } else if (detailJob != null) {
            lines.add(fit(Component.m_237110_("aldetra.machine.current_compact",
                    detailJob.targetItem().toStack(1).m_41786_(), detailJob.requestedAmount()), TEXT_WIDTH));
        } else {
            lines.add(fit(Component.m_237115_("aldetra.machine.recipe_idle"), TEXT_WIDTH));
        }

        if (snapshot != null && !snapshot.missing().isEmpty()) {
            long totalMissing = 0L;
            for (StackAmount missing : snapshot.missing()) {
                totalMissing += missing.amount();
            }
            lines.add(fit(Component.m_237110_("aldetra.machine.missing_summary",
                    snapshot.missing().size(), totalMissing), TEXT_WIDTH));
        }
        return lines;
    }

    private List<Component> queueScreen() {
        MachineClientState.Snapshot snapshot = snapshot();
        if (snapshot == null || snapshot.jobs().isEmpty()) {
            return List.of(fit(Component.m_237115_("aldetra.machine.queue_empty"), TEXT_WIDTH));
        }
        List<Component> lines = new ArrayList<>();
        // Show up to three jobs; with more, keep a line free for the "more" summary
        int jobRows = snapshot.jobs().size() <= 3 ? Math.min(3, snapshot.jobs().size()) : 2;
        int shown = 0;
        for (AutoCraftJob job : snapshot.jobs()) {
            if (shown >= jobRows) {
                break;
            }
            // The "> " marker goes only on the first listed job and only if it is still running,
            // not when it is terminal.
            String prefix = shown == 0 && !job.state().isTerminal() ? "> " : "";
            Component line = job.intermediateJob()
                    ? Component.m_237110_("aldetra.machine.queue_intermediate",
                    job.targetItem().toStack(1).m_41786_(), job.requestedAmount(), "")
                    : Component.m_237110_("aldetra.machine.queue_job",
                    job.targetItem().toStack(1).m_41786_(), job.requestedAmount(), "");
            // The built component is flattened to a string so the prefix can be prepended before
            // fitting.
            lines.add(fit(Component.m_237113_(prefix + line.getString()), TEXT_WIDTH));
            shown++;
        }
        if (snapshot.jobs().size() > shown) {
            lines.add(fit(Component.m_237110_("aldetra.machine.queue_more", snapshot.jobs().size() - shown), TEXT_WIDTH));
        }
        return lines;
    }

    /**
     * Returns whatever MachineClientState holds for this block position; callers handle a null
     * result as "no snapshot yet".
     */
    private MachineClientState.Snapshot snapshot() {
        return MachineClientState.get(tile.m_58899_());
    }

    private String machineStateKey() {
        // An idle machine reports the unbound key when no frequency is bound, so the idle state is
        // shown only on a bound frequency.
        return switch (this.f_97732_.machineState()) {
            case IDLE -> tile.isFrequencyBoundForGui() ? "block.aldetra.idle" : "block.aldetra.no_frequency_bound";
            case PLANNING_QUEUED -> "block.aldetra.planning_queued";
            case PLANNING_ASYNC -> "block.aldetra.planning_progress";
            case RUNNING -> "block.aldetra.running";
            case ERROR -> "block.aldetra.plan_failed";
        };
    }

    /**
     * Cuts the text with f_96547_.m_92834_ to at least 10; if anything was removed, it is cut
     * again with the limit reduced by m_92895_("...") and the dots are appended.
     */
    private Component fit(Component component, int width) {
        String raw = component.getString();
        String shortened = this.f_96547_.m_92834_(raw, Math.max(10, width));
        if (shortened.length() < raw.length()) {
            shortened = this.f_96547_.m_92834_(raw, Math.max(10, width - this.f_96547_.m_92895_("..."))) + "...";
        }
        return Component.m_237113_(shortened);
    }

    /**
     * First job whose state is not terminal, in snapshot order; null when there is none.
     */
    private AutoCraftJob activeJob(MachineClientState.Snapshot snapshot) {
        if (snapshot == null || snapshot.jobs().isEmpty()) {
            return null;
        }
        for (AutoCraftJob job : snapshot.jobs()) {
            if (!job.state().isTerminal()) {
                return job;
            }
        }
        return null;
    }

    /**
     * Prefers the first running non-intermediate job; if none exists it falls back to the first
     * job of any kind, so it is null only for a missing or empty snapshot.
     */
    private AutoCraftJob goalJob(MachineClientState.Snapshot snapshot) {
        if (snapshot == null || snapshot.jobs().isEmpty()) {
            return null;
        }
        for (AutoCraftJob job : snapshot.jobs()) {
            if (!job.state().isTerminal() && !job.intermediateJob()) {
                return job;
            }
        }
        return snapshot.jobs().get(0);
    }

    /**
     * Finds another job sharing the given job's rootJobId whose state is FAILED; the given job
     * itself is skipped by jobId.
     */
    private AutoCraftJob failedDependency(MachineClientState.Snapshot snapshot, AutoCraftJob rootOrActiveJob) {
        if (snapshot == null || rootOrActiveJob == null) {
            return null;
        }
        for (AutoCraftJob job : snapshot.jobs()) {
            if (job.jobId().equals(rootOrActiveJob.jobId())) {
                continue;
            }
            if (job.rootJobId().equals(rootOrActiveJob.rootJobId()) && job.state() == JobState.FAILED) {
                return job;
            }
        }
        return null;
    }

    private void drawActivityLoop(GuiGraphics guiGraphics) {
        int left = CONTENT_X;
        int top = ACTIVITY_Y;
        int right = CONTENT_X + CONTENT_WIDTH;
        // The strip spans x 12 to 208 and y 237 to 259, with a 1-pixel outline around a dark fill.
        int bottom = top + ACTIVITY_HEIGHT;
        guiGraphics.m_280509_(left, top, right, bottom, ACTIVITY_OUTER_COLOR);
        guiGraphics.m_280509_(left + 1, top + 1, right - 1, bottom - 1, ACTIVITY_INNER_COLOR);

        MachineClientState.Snapshot snapshot = snapshot();
        boolean active = showActivityAnimation(snapshot);
        // The ring is centered at x 30, y 248 inside the strip.
        int centerX = left + 18;
        int centerY = top + 11;
        int phase = activityPhase();

        // Eight dots arranged in a ring; the one matching the current phase is lit
        int[][] dotOffsets = {
                {0, -6}, {4, -4}, {6, 0},
                {4, 4}, {0, 6}, {-4, 4},
                {-6, 0}, {-4, -4}
        };
        for (int i = 0; i < dotOffsets.length; i++) {
            // Only one dot is lit, and only while a job runs; otherwise all eight keep the idle
            // color.
            boolean lit = active && i == phase;
            int color = lit ? ACTIVITY_RING_ACTIVE : ACTIVITY_RING_IDLE;
            int dotX = centerX + dotOffsets[i][0];
            int dotY = centerY + dotOffsets[i][1];
            // Each dot is a 3x3 square centered on its offset.
            guiGraphics.m_280509_(dotX - 1, dotY - 1, dotX + 2, dotY + 2, color);
        }

        // When idle the text follows the snapshot's status key, falling back to the idle key if
        // none is set.
        String idleKey = snapshot == null || snapshot.statusKey().isBlank()
                ? "block.aldetra.idle"
                : snapshot.statusKey();
        Component activityText = active
                ? compactStatus(machineStateKey())
                : compactStatus(idleKey);
        int textColor = active ? ACTIVITY_TEXT_COLOR : ACTIVITY_TEXT_IDLE;
        // Text starts 34 pixels in, right of the ring, and is fitted to 196 - 40 = 156 pixels.
        guiGraphics.m_280614_(this.f_96547_, fit(activityText, right - left - 40), left + 34, top + 8, textColor, false);
    }

    /**
     * True exactly when activeJob finds a job that has not reached a terminal state.
     */
    private boolean showActivityAnimation(MachineClientState.Snapshot snapshot) {
        AutoCraftJob activeJob = activeJob(snapshot);
        return activeJob != null && !activeJob.state().isTerminal();
    }

    private int activityPhase() {
        if (this.f_96541_ == null || this.f_96541_.f_91073_ == null) {
            return 0;
        }
        // The lit dot advances every 3 game ticks and wraps after 8; at game time 100, 100 / 3 =
        // 33 and 33 % 8 = 1, lighting the dot at offset {4, -4}.
        return (int) ((this.f_96541_.f_91073_.m_46467_() / 3L) % 8L);
    }

    private Component compactStatus(String messageKey) {
        // Maps several long status keys onto one short key each; any key not listed is passed
        // through unchanged.
        return switch (messageKey) {
            case "block.aldetra.idle" -> Component.m_237115_("aldetra.machine.state_idle_short");
            case "block.aldetra.planning_queued",
                 "block.aldetra.planning_started",
                 "block.aldetra.planning_progress",
                 "aldetra.message.job_planning" ->
                    Component.m_237115_("aldetra.machine.state_planning_short");
            case "block.aldetra.waiting_intermediate" ->
                    Component.m_237115_("aldetra.machine.state_waiting_intermediate_short");
            case "block.aldetra.running",
                 "aldetra.message.job_executing" ->
                    Component.m_237115_("aldetra.machine.state_running_short");
            case "block.aldetra.waiting_energy" ->
                    Component.m_237115_("aldetra.machine.state_waiting_energy_short");
            case "block.aldetra.plan_failed",
                 "aldetra.message.execution_failed",
                 "aldetra.message.missing_materials" ->
                    Component.m_237115_("aldetra.machine.state_failed_short");
            case "block.aldetra.completed",
                 "aldetra.message.job_completed" ->
                    Component.m_237115_("aldetra.machine.state_completed_short");
            default -> Component.m_237115_(messageKey);
        };
    }

    /**
     * One entry in the craftables grid; count is fixed at 1, and itemUUID is built from the saved
     * identity's string, so equal identities always get the same UUID.
     */
    private record CraftableSlot(HashedItem item, UUID itemUUID, long count, ItemIdentity identity)
            implements IScrollableSlot {
        private CraftableSlot(ItemStack stack) {
            this(HashedItem.create(stack),
                    UUID.nameUUIDFromBytes(ItemIdentity.of(stack).save().toString().getBytes(StandardCharsets.UTF_8)),
                    1L, ItemIdentity.of(stack));
        }
    }
}
