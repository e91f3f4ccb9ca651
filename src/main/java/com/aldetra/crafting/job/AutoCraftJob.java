/*
 * Holds one auto-craft request against a QIO frequency. Its identity data never changes: ids,
 * target item, amount, creation time and the intermediate flag. Its status can change: state, last
 * update time, detail text, missing stacks and progress counters. updateState replaces all of the
 * status in one call, while save/load and write/read round-trip the whole job through NBT and
 * through a network buffer. A new job starts QUEUED, with its update time equal to its creation
 * time.
 */
package com.aldetra.crafting.job;

import com.aldetra.model.FrequencyTarget;
import com.aldetra.model.ItemIdentity;
import com.aldetra.model.StackAmount;
import com.aldetra.util.ModLog;
import com.aldetra.util.NbtCodecs;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;

public final class AutoCraftJob {
    private final UUID jobId;
    private final FrequencyTarget frequencyTarget;
    private final UUID requesterId;
    /**
     * The two shorter constructors set this to jobId itself, so only the full constructor can give
     * a different root.
     */
    private final UUID rootJobId;
    private final ItemIdentity targetItem;
    private final long requestedAmount;
    private final long createdGameTime;
    /**
     * The status fields below change only through updateState, or when load and read restore them.
     */
    private JobState state;
    private long updatedGameTime;
    private String detailMessage;
    private List<StackAmount> missingStacks;
    /**
     * Both progress counters stay 0 unless a caller passes them to the six-argument updateState.
     */
    private int progressUnits;
    private int progressTotalUnits;
    private final boolean intermediateJob;

    public AutoCraftJob(UUID jobId,
                        FrequencyTarget frequencyTarget,
                        UUID requesterId,
                        ItemIdentity targetItem,
                        long requestedAmount,
                        long createdGameTime) {
        // Builds a job that is not intermediate and whose root is its own id.
        this(jobId, frequencyTarget, requesterId, jobId, targetItem, requestedAmount, createdGameTime, false);
    }

    public AutoCraftJob(UUID jobId,
                        FrequencyTarget frequencyTarget,
                        UUID requesterId,
                        ItemIdentity targetItem,
                        long requestedAmount,
                        long createdGameTime,
                        boolean intermediateJob) {
        // The same, except the caller sets the intermediate flag; the job is still rooted at
        // itself.
        this(jobId, frequencyTarget, requesterId, jobId, targetItem, requestedAmount, createdGameTime, intermediateJob);
    }

    public AutoCraftJob(UUID jobId,
                        FrequencyTarget frequencyTarget,
                        UUID requesterId,
                        UUID rootJobId,
                        ItemIdentity targetItem,
                        long requestedAmount,
                        long createdGameTime,
                        boolean intermediateJob) {
        this.jobId = jobId;
        this.frequencyTarget = frequencyTarget;
        this.requesterId = requesterId;
        this.rootJobId = rootJobId;
        this.targetItem = targetItem;
        this.requestedAmount = requestedAmount;
        this.createdGameTime = createdGameTime;
        // The first update time equals the creation time, so a new job shows no gap between the
        // two.
        this.updatedGameTime = createdGameTime;
        this.state = JobState.QUEUED;
        this.detailMessage = "";
        // Starts with an empty mutable list, so missingStacks is never null on a new job.
        this.missingStacks = new ArrayList<>();
        this.intermediateJob = intermediateJob;
    }

    public UUID jobId() {
        return jobId;
    }

    public FrequencyTarget frequencyTarget() {
        return frequencyTarget;
    }

    public UUID requesterId() {
        return requesterId;
    }

    public UUID rootJobId() {
        return rootJobId;
    }

    public ItemIdentity targetItem() {
        return targetItem;
    }

    public long requestedAmount() {
        return requestedAmount;
    }

    public long createdGameTime() {
        return createdGameTime;
    }

    public JobState state() {
        return state;
    }

    public long updatedGameTime() {
        return updatedGameTime;
    }

    public String detailMessage() {
        return detailMessage;
    }

    public List<StackAmount> missingStacks() {
        // Returns a copy, so callers cannot change the job's list. List.copyOf throws if the list
        // holds a null element.
        return List.copyOf(missingStacks);
    }

    public int progressUnits() {
        return progressUnits;
    }

    public int progressTotalUnits() {
        return progressTotalUnits;
    }

    public boolean hasProgress() {
        // A total of 0 means no progress was reported, which is the case after the four-argument
        // updateState.
        return progressTotalUnits > 0;
    }

    public boolean intermediateJob() {
        return intermediateJob;
    }

    public void updateState(JobState state, long gameTime, String detailMessage, List<StackAmount> missingStacks) {
        // Resets the progress counters to 0 of 0.
        updateState(state, gameTime, detailMessage, missingStacks, 0, 0);
    }

    public void updateState(JobState state,
                            long gameTime,
                            String detailMessage,
                            List<StackAmount> missingStacks,
                            int progressUnits,
                            int progressTotalUnits) {
        this.state = state;
        this.updatedGameTime = gameTime;
        // A null detail becomes an empty string, so save and write never see null.
        this.detailMessage = detailMessage == null ? "" : detailMessage;
        // Copies the list, so later edits by the caller do not reach the job; a null list throws
        // here.
        this.missingStacks = new ArrayList<>(missingStacks);
        // Negative counts are clamped to 0, so -3 of 10 is stored as 0 of 10. Units are not capped
        // at the total.
        this.progressUnits = Math.max(0, progressUnits);
        this.progressTotalUnits = Math.max(0, progressTotalUnits);
    }

    /**
     * Writes every field under a fixed key, and load reads the same keys, so renaming a key stops
     * earlier saved tags from loading that field.
     */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128362_("jobId", jobId);
        tag.m_128365_("frequency", frequencyTarget.save());
        tag.m_128362_("requester", requesterId);
        tag.m_128362_("rootJobId", rootJobId);
        tag.m_128365_("target", targetItem.save());
        tag.m_128356_("amount", requestedAmount);
        tag.m_128356_("created", createdGameTime);
        tag.m_128356_("updated", updatedGameTime);
        tag.m_128359_("state", state.name());
        tag.m_128359_("detail", detailMessage);
        tag.m_128365_("missing", NbtCodecs.writeList(missingStacks, StackAmount::save));
        tag.m_128405_("progressUnits", progressUnits);
        tag.m_128405_("progressTotalUnits", progressTotalUnits);
        tag.m_128379_("intermediateJob", intermediateJob);
        return tag;
    }

    /**
     * Builds the job with the full constructor, then overwrites the status fields that the
     * constructor reset to QUEUED and its defaults.
     */
    public static AutoCraftJob load(CompoundTag tag) {
        AutoCraftJob job = new AutoCraftJob(
                tag.m_128342_("jobId"),
                FrequencyTarget.load(tag.m_128469_("frequency")),
                tag.m_128342_("requester"),
                // Without a saved root id the job is its own root.
                tag.m_128403_("rootJobId") ? tag.m_128342_("rootJobId") : tag.m_128342_("jobId"),
                ItemIdentity.load(tag.m_128469_("target")),
                tag.m_128454_("amount"),
                tag.m_128454_("created"),
                tag.m_128471_("intermediateJob")
        );
        job.updatedGameTime = tag.m_128454_("updated");
        // A state string that is not a JobState constant loads as FAILED, with a warning, instead
        // of stopping the load.
        job.state = safeState(tag.m_128461_("state"));
        job.detailMessage = tag.m_128461_("detail");
        job.missingStacks = NbtCodecs.readCompoundList(tag, "missing", StackAmount::load);
        job.progressUnits = tag.m_128451_("progressUnits");
        job.progressTotalUnits = tag.m_128451_("progressTotalUnits");
        return job;
    }

    private static JobState safeState(String rawState) {
        try {
            return JobState.valueOf(rawState);
        } catch (IllegalArgumentException ignored) {
            ModLog.warn("Ignoring malformed job state '{}' during NBT load", rawState);
            return JobState.FAILED;
        }
    }

    /**
     * The buffer carries no keys, so the order of fields here must match read exactly.
     */
    public void write(FriendlyByteBuf buffer) {
        buffer.m_130077_(jobId);
        frequencyTarget.write(buffer);
        buffer.m_130077_(requesterId);
        buffer.m_130077_(rootJobId);
        targetItem.write(buffer);
        buffer.m_130103_(requestedAmount);
        buffer.m_130103_(createdGameTime);
        buffer.m_130103_(updatedGameTime);
        buffer.m_130068_(state);
        buffer.m_130070_(detailMessage);
        buffer.m_236828_(missingStacks, (buf, missing) -> missing.write(buf));
        buffer.m_130130_(progressUnits);
        buffer.m_130130_(progressTotalUnits);
        buffer.writeBoolean(intermediateJob);
    }

    /**
     * Reads the fields in the order write puts them, then restores the status over the
     * constructor's defaults.
     */
    public static AutoCraftJob read(FriendlyByteBuf buffer) {
        UUID jobId = buffer.m_130259_();
        FrequencyTarget frequencyTarget = FrequencyTarget.read(buffer);
        UUID requesterId = buffer.m_130259_();
        UUID rootJobId = buffer.m_130259_();
        ItemIdentity targetItem = ItemIdentity.read(buffer);
        long requestedAmount = buffer.m_130258_();
        long createdGameTime = buffer.m_130258_();
        long updatedGameTime = buffer.m_130258_();
        JobState state = buffer.m_130066_(JobState.class);
        String detailMessage = buffer.m_130277_();
        List<StackAmount> missingStacks = buffer.m_236845_(StackAmount::read);
        int progressUnits = buffer.m_130242_();
        int progressTotalUnits = buffer.m_130242_();
        boolean intermediateJob = buffer.readBoolean();
        AutoCraftJob job = new AutoCraftJob(
                jobId,
                frequencyTarget,
                requesterId,
                rootJobId,
                targetItem,
                requestedAmount,
                createdGameTime,
                intermediateJob
        );
        job.updatedGameTime = updatedGameTime;
        job.state = state;
        job.detailMessage = detailMessage;
        job.missingStacks = missingStacks;
        job.progressUnits = progressUnits;
        job.progressTotalUnits = progressTotalUnits;
        return job;
    }
}
