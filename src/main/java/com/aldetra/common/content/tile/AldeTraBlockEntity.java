/*
 * Runs a queue of auto-craft jobs for a Mekanism configurable machine against a bound QIO
 * frequency, charging energy for planning and execution. Jobs enter the list through
 * enqueueCraftWithStatus, and onUpdateServer drives a state machine. An idle machine picks a job
 * in startNextQueuedJob and submits an async planning task (PLANNING_QUEUED), then polls it each
 * tick while paying energy (PLANNING_ASYNC). A finished plan either only marks the job PLANNED
 * (preflight), or its inputs are reserved through ReservedInputBuffer and execution ticks count
 * down (RUNNING) before outputs are committed. Reserved inputs are kept in reservedInputs and
 * saved, and no new job starts while any remain, so leftovers are returned on later idle ticks.
 * Failure, cancel, requeue and completion all end in resetToIdle, and after an NBT load unfinished
 * jobs return to QUEUED and the machine starts from IDLE.
 */
package com.aldetra.common.content.tile;

import com.aldetra.common.registration.ModBlocks;
import com.aldetra.compat.mekanism.qio.MekanismQioContextResolver;
import com.aldetra.compat.mekanism.qio.QioFrequencyBridge;
import com.aldetra.compat.mekanism.qio.QioSecurity;
import com.aldetra.crafting.execution.ReservedInputBuffer;
import com.aldetra.crafting.job.AutoCraftJob;
import com.aldetra.crafting.job.JobState;
import com.aldetra.crafting.planning.PlanningTaskManager;
import com.aldetra.crafting.planning.PlanningTaskManagerRegistry;
import com.aldetra.crafting.recipe.CraftPlan;
import com.aldetra.crafting.recipe.CraftPlanResult;
import com.aldetra.crafting.request.AutoCraftRequest;
import com.aldetra.crafting.simulation.QioInventorySnapshot;
import com.aldetra.model.FrequencyTarget;
import com.aldetra.model.ItemIdentity;
import com.aldetra.model.StackAmount;
import com.aldetra.network.ModNetwork;
import com.aldetra.network.packet.S2CJobNotificationPacket;
import com.aldetra.util.CriticalWindowDebug;
import com.aldetra.util.LangKeys;
import com.aldetra.util.ModLog;
import com.aldetra.util.NbtCodecs;
import com.aldetra.util.QioAuditLog;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import mekanism.api.Action;
import mekanism.api.AutomationType;
import mekanism.api.IContentsListener;
import mekanism.api.Upgrade;
import mekanism.api.math.FloatingLong;
import mekanism.common.capabilities.energy.MachineEnergyContainer;
import mekanism.common.capabilities.holder.energy.EnergyContainerHelper;
import mekanism.common.capabilities.holder.energy.IEnergyContainerHolder;
import mekanism.common.inventory.container.MekanismContainer;
import mekanism.common.inventory.container.sync.SyncableBoolean;
import mekanism.common.inventory.container.sync.SyncableEnum;
import mekanism.common.inventory.container.sync.SyncableInt;
import mekanism.common.lib.transmitter.TransmissionType;
import mekanism.common.tile.component.ITileComponent;
import mekanism.common.tile.component.TileComponentConfig;
import mekanism.common.tile.component.TileComponentEjector;
import mekanism.common.tile.component.config.ConfigInfo;
import mekanism.common.tile.component.config.DataType;
import mekanism.common.tile.component.config.slot.InventorySlotInfo;
import mekanism.common.tile.interfaces.ISustainedData;
import mekanism.common.tile.prefab.TileEntityConfigurableMachine;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.network.NetworkDirection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * writeSustainedData and readSustainedData cover energy, the last configurator, the bound
 * frequency and component config; the job list and reserved inputs are not part of them and are
 * written only by m_183515_.
 */
public class AldeTraBlockEntity extends TileEntityConfigurableMachine implements ISustainedData {
    /**
     * NBT keys; LastConfigurator and BoundFrequency are used both in the block-entity save and in
     * the sustained data map.
     */
    private static final String NBT_LAST_CONFIGURATOR = "LastConfigurator";
    private static final String NBT_BOUND_FREQUENCY = "BoundFrequency";
    private static final String NBT_SUSTAINED_ENERGY = "SustainedEnergy";
    private static final String NBT_RESERVED_INPUTS = "ReservedInputs";
    /**
     * Upper bound used by isRequestAmountValid, so request amounts outside 1 to 9,999,999 are
     * refused before a job is created.
     */
    static final long MAX_REQUEST_AMOUNT = 9_999_999L;
    /**
     * Base span of displayed planning progress; planningProgressTotalTicks divides it by one plus
     * the speed upgrades, capped at three, with a floor of 20.
     */
    private static final int BASE_PLANNING_PROGRESS_TICKS = 60;
    /**
     * Energy charged for each tick the async planning task is still running; the tick only counts
     * when the full amount can be extracted.
     */
    private static final long PLANNING_ENERGY_PER_TICK = 25_000L;
    /**
     * Fixed tick overhead added to every execution on top of the per-item work ticks.
     */
    private static final int BASE_EXECUTION_TICKS = 20;
    /**
     * Work units handled per tick with no speed upgrades; each speed upgrade, up to three, adds
     * another 64.
     */
    private static final long EXECUTION_ITEMS_PER_TICK = 64L;
    /**
     * Energy per consumed item; the plan's total is spread over its execution ticks by
     * executionEnergyPerTick.
     */
    private static final long EXECUTION_ENERGY_PER_ITEM = 1_000L;
    /**
     * Cap on the job list: enqueue prunes the oldest terminal jobs to stay under it, failures trim
     * back to it, and NBT load stops reading after this many entries.
     */
    private static final int MAX_JOBS = 24;
    private static final String NBT_JOBS = "Jobs";

    /**
     * Assigned in getInitialEnergyContainers; the energy getters report zero while it is null.
     */
    private MachineEnergyContainer<AldeTraBlockEntity> energyContainer;
    @Nullable
    private UUID lastConfigurator;
    @Nullable
    private FrequencyTarget boundFrequency;
    /**
     * Server-side state machine; synced to open containers by addContainerTrackers and reset to
     * IDLE on load.
     */
    private AldeTraMachineState machineState = AldeTraMachineState.IDLE;
    @Nullable
    private AutoCraftRequest pendingRequest;
    @Nullable
    private CraftPlan plannedCraft;
    /**
     * Count of paid planning ticks, capped at planningProgressTotalTicks; it only feeds displayed
     * progress, while the async result decides when planning ends.
     */
    private int planningTicks;
    /**
     * Execution progress counter; executionTicksRequired of zero means nothing is executing, which
     * the recipe getters check.
     */
    private int executionTicks;
    private int executionTicksRequired;
    /**
     * Energy budget for the whole plan and the part still unpaid; each tick pays the unpaid part
     * divided by the ticks left.
     */
    private FloatingLong executionEnergyTotal = FloatingLong.ZERO;
    private FloatingLong executionEnergyRemaining = FloatingLong.ZERO;
    /**
     * False while preflighting a QUEUED job, where the plan is only checked; true when a PLANNED
     * job is planned again to reserve inputs and execute.
     */
    private boolean planningForExecution;
    /**
     * Translation key for the GUI status; every outcome writes it, and load empties it.
     */
    private String statusMessageKey = "";
    /**
     * Client-side copy of whether a frequency is bound, written by the container tracker, load and
     * readSustainedData.
     */
    private boolean clientFrequencyBound;
    /**
     * Jobs of all request trees in insertion order; completed jobs are removed at once, other
     * terminal jobs stay until pruned, cleared or removed with their tree.
     */
    private final List<AutoCraftJob> jobs = new ArrayList<>();
    @Nullable
    private UUID activeJobId;
    /**
     * Deduplicated missing stacks from the last failure; resetToIdle keeps it when preserveMissing
     * is true, and when empty the GUI reads fall back to stacks stored on the jobs.
     */
    private List<StackAmount> lastMissingStacks = List.of();
    /**
     * Items held back from the frequency for the current plan, by item and amount; saved so a
     * restart or partial release can return them later, and while it is non-empty no job starts.
     */
    private final Map<ItemIdentity, Long> reservedInputs = new LinkedHashMap<>();
    /**
     * Makes the partial-release error log once until a full release succeeds, since onUpdateServer
     * retries the release every idle tick.
     */
    private boolean releaseFailureLogged;
    /**
     * Energy cost of the current tick for display; zeroed while idle or waiting for energy.
     */
    public FloatingLong visualUsage = FloatingLong.ZERO;
    @Nullable
    private PlanningTaskManager planningTaskManager;
    @Nullable
    private UUID activePlanningTaskId;

    public AldeTraBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlocks.QIO_AUTOCRAFTER, pos, state);
        // Both energy and item sides are configurable; this.energyContainer is read on the next
        // line, so it must already have been assigned by getInitialEnergyContainers.
        this.configComponent = new TileComponentConfig(this, TransmissionType.ENERGY, TransmissionType.ITEM);
        this.configComponent.setupInputConfig(TransmissionType.ENERGY, this.energyContainer);
        ConfigInfo itemConfig = this.configComponent.getConfig(TransmissionType.ITEM);
        // The item config may be absent; when present the upgrade slot is the input, the upgrade
        // output slot the output, and both are exposed for the mixed mode.
        if (itemConfig != null) {
            itemConfig.addSlotInfo(DataType.INPUT, new InventorySlotInfo(true, false, this.getComponent().getUpgradeSlot()));
            itemConfig.addSlotInfo(DataType.OUTPUT, new InventorySlotInfo(false, true, this.getComponent().getUpgradeOutputSlot()));
            itemConfig.addSlotInfo(DataType.INPUT_OUTPUT, new InventorySlotInfo(true, true, this.getComponent().getUpgradeSlot(), this.getComponent().getUpgradeOutputSlot()));
            itemConfig.setDefaults();
        }
        // The ejector pushes items out of sides configured as outputs in the item config above.
        this.ejectorComponent = new TileComponentEjector(this).setOutputData(this.configComponent, TransmissionType.ITEM);
    }

    @Override
    protected @NotNull IEnergyContainerHolder getInitialEnergyContainers(IContentsListener listener) {
        // Energy sides follow the current direction and side config.
        EnergyContainerHelper builder = EnergyContainerHelper.forSideWithConfig(this::getDirection, this::getConfig);
        // Kept in a field so the tick methods and getters can extract from and read this
        // container.
        this.energyContainer = MachineEnergyContainer.input(this, listener);
        builder.addContainer(this.energyContainer);
        return builder.build();
    }

    @Override
    protected void onUpdateServer() {
        // Base machine tick runs before this machine's own state handling.
        super.onUpdateServer();
        // Shown active only while the async task runs or execution counts down; waiting-for-energy
        // ticks switch it off again later in the tick.
        setActive(machineState == AldeTraMachineState.PLANNING_ASYNC || machineState == AldeTraMachineState.RUNNING);
        // One state is handled per tick; the three working states need the server from m_7654_(),
        // and without it the tick does nothing further.
        if (machineState == AldeTraMachineState.PLANNING_QUEUED && f_58857_ != null && f_58857_.m_7654_() != null) {
            tickPlanningQueued(f_58857_.m_7654_());
        } else if (machineState == AldeTraMachineState.PLANNING_ASYNC && f_58857_ != null && f_58857_.m_7654_() != null) {
            tickPlanningAsync(f_58857_.m_7654_());
        } else if (machineState == AldeTraMachineState.RUNNING && f_58857_ != null && f_58857_.m_7654_() != null) {
            tickExecution(f_58857_.m_7654_());
        } else if (machineState == AldeTraMachineState.IDLE) {
            if (!reservedInputs.isEmpty()) {
                if (f_58857_ == null || f_58857_.m_7654_() == null) {
                    return;
                }
                Optional<QioFrequencyBridge> bridge = resolveBoundFrequency(f_58857_.m_7654_());
                if (bridge.isEmpty()) {
                    return;
                }
                // After a partial release the remainder stays in reservedInputs, so
                // startNextQueuedJob below returns at once and the release is retried next idle
                // tick.
                releaseReservedInputs(bridge.get());
            }
            startNextQueuedJob();
        }
    }

    public MachineEnergyContainer<AldeTraBlockEntity> getEnergyContainer() {
        return energyContainer;
    }

    /**
     * Zero instead of a null dereference when the container has not been created.
     */
    public FloatingLong getStoredEnergy() {
        return energyContainer == null ? FloatingLong.ZERO : energyContainer.getEnergy();
    }

    public FloatingLong getEnergyCapacity() {
        return energyContainer == null ? FloatingLong.ZERO : energyContainer.getMaxEnergy();
    }

    /**
     * Records binder and target with no access or busy check; tryBind is the checked path and
     * calls this last.
     */
    public void bindToPlayerFrequency(Player player, FrequencyTarget target) {
        lastConfigurator = player.m_20148_();
        boundFrequency = target;
        markForSave();
        ModLog.info("Bound AldeTra at {} to frequency {} for player {}.", f_58858_, target.name(), player.m_36316_().getName());
    }

    /**
     * Unbound machines are open to all; a resolving frequency is checked live, otherwise only the
     * stored target is checked, so a player still gets a decision when the frequency is gone.
     */
    public boolean canPlayerUse(ServerPlayer player) {
        if (boundFrequency == null) {
            return true;
        }
        Optional<QioFrequencyBridge> bridge = resolveBoundFrequency(player.f_8924_);
        if (bridge.isPresent()) {
            return QioSecurity.canPlayerUseFrequency(player, bridge.get().frequency());
        }
        return QioSecurity.canPlayerUseTarget(player, boundFrequency);
    }

    /**
     * Rebinding needs an idle machine with no active job or pending request; leftover reservations
     * must first be fully returned to the old frequency, and if it does not resolve or the release
     * is partial the result is BUSY and the binding is unchanged.
     */
    public BindResult tryBind(ServerPlayer player, FrequencyTarget target) {
        if (!canPlayerUse(player)) {
            return BindResult.ACCESS_DENIED;
        }
        boolean busy = machineState != AldeTraMachineState.IDLE || activeJobId != null || pendingRequest != null;
        if (!busy && !reservedInputs.isEmpty()) {
            Optional<QioFrequencyBridge> oldBridge = resolveBoundFrequency(player.f_8924_);
            busy = oldBridge.isEmpty() || !releaseReservedInputs(oldBridge.get());
        }
        if (busy) {
            return BindResult.BUSY;
        }
        bindToPlayerFrequency(player, target);
        return BindResult.BOUND;
    }

    public enum BindResult {
        BOUND, BUSY, ACCESS_DENIED
    }

    /**
     * Empty when unbound or when the resolver finds no frequency; the tick methods fail the active
     * job on empty.
     */
    public Optional<QioFrequencyBridge> resolveBoundFrequency(MinecraftServer server) {
        return boundFrequency == null ? Optional.empty() : MekanismQioContextResolver.resolveFrequency(server, boundFrequency);
    }

    /**
     * Boolean form of enqueueCraftWithStatus; the status key is still stored on the machine.
     */
    public boolean enqueueCraft(Player player, ItemStack targetStack, long amount) {
        return enqueueCraftWithStatus(player, targetStack, amount).accepted();
    }

    /**
     * Checks run in order: bound frequency, non-empty stack with a valid amount, room in the
     * queue, no matching unfinished request; each refusal stores its key and saves so the GUI
     * shows why.
     */
    public EnqueueResult enqueueCraftWithStatus(Player player, ItemStack targetStack, long amount) {
        if (boundFrequency == null) {
            statusMessageKey = "block.aldetra.no_frequency_bound";
            markForSave();
            return new EnqueueResult(false, statusMessageKey);
        }
        if (targetStack.m_41619_() || !isRequestAmountValid(amount)) {
            statusMessageKey = LangKeys.INVALID_AMOUNT;
            markForSave();
            return new EnqueueResult(false, statusMessageKey);
        }
        // With 24 jobs this prunes 24 - 24 + 1 = 1 terminal job; if none is terminal the list
        // stays full and the next check refuses.
        if (jobs.size() >= MAX_JOBS) {
            pruneOldestTerminalJobs(jobs.size() - MAX_JOBS + 1);
        }
        if (jobs.size() >= MAX_JOBS) {
            statusMessageKey = LangKeys.QUEUE_FULL;
            markForSave();
            return new EnqueueResult(false, statusMessageKey);
        }
        // The new request is compared by item identity and amount against the unfinished jobs.
        if (MachineJobQueue.containsNonTerminalRequest(jobs, ItemIdentity.of(targetStack), amount)) {
            statusMessageKey = LangKeys.DUPLICATE_JOB;
            markForSave();
            return new EnqueueResult(false, statusMessageKey);
        }
        // The job captures the frequency bound right now, the requester for notifications, and
        // m_46467_() of the level, or 0 without one.
        AutoCraftJob job = new AutoCraftJob(UUID.randomUUID(), boundFrequency, player.m_20148_(), ItemIdentity.of(targetStack), amount, f_58857_ == null ? 0L : f_58857_.m_46467_());
        // Only added to the list; the idle branch of onUpdateServer starts it.
        jobs.add(job);
        statusMessageKey = "block.aldetra.job_queued";
        // Drops the previous failure's missing list so the GUI shows the new request's state.
        lastMissingStacks = List.of();
        markForSave();
        return new EnqueueResult(true, statusMessageKey);
    }

    /**
     * Example: 0 and 10,000,000 are refused, 1 and 9,999,999 accepted.
     */
    static boolean isRequestAmountValid(long amount) {
        return amount > 0L && amount <= MAX_REQUEST_AMOUNT;
    }

    /**
     * Zero when the upgrade is unsupported; the tick formulas cap the count at three.
     */
    public int speedUpgrades() {
        return supportsUpgrade(Upgrade.SPEED) ? getComponent().getUpgrades(Upgrade.SPEED) : 0;
    }

    public int energyUpgrades() {
        return supportsUpgrade(Upgrade.ENERGY) ? getComponent().getUpgrades(Upgrade.ENERGY) : 0;
    }

    public AldeTraMachineState getMachineState() {
        return machineState;
    }

    public String getStatusMessageKey() {
        return statusMessageKey;
    }

    /**
     * Active job first, then the others newest first by creation time; the returned list is
     * unmodifiable.
     */
    public List<AutoCraftJob> getJobs() {
        List<AutoCraftJob> ordered = new ArrayList<>();
        AutoCraftJob activeJob = getActiveJob();
        if (activeJob != null) {
            ordered.add(activeJob);
        }
        jobs.stream()
            .filter(job -> activeJob == null || !job.jobId().equals(activeJob.jobId()))
            .sorted(Comparator.comparingLong(AutoCraftJob::createdGameTime).reversed())
            .forEach(ordered::add);
        return List.copyOf(ordered);
    }

    /**
     * When f_46443_ is true the synced clientFrequencyBound is returned, otherwise whether
     * boundFrequency is set.
     */
    public boolean isFrequencyBoundForGui() {
        return f_58857_ != null && f_58857_.f_46443_ ? clientFrequencyBound : boundFrequency != null;
    }

    public int getExecutionTicks() {
        return executionTicks;
    }

    public int getExecutionTicksRequired() {
        return executionTicksRequired;
    }
    public @Nullable AutoCraftRequest getPendingRequest() {
        return pendingRequest;
    }

    public @Nullable CraftPlan getPlannedCraft() {
        return plannedCraft;
    }

    public @Nullable FrequencyTarget getBoundFrequency() {
        return boundFrequency;
    }

    /**
     * Fraction of execution done, clamped to 1; e.g. 18 of 36 ticks gives 0.5, and no execution
     * gives 0.
     */
    public double getScaledProgress() {
        if (executionTicksRequired <= 0) {
            return 0.0D;
        }
        return Math.min(1.0D, (double) executionTicks / executionTicksRequired);
    }
    /**
     * One item of the active job's target while execution ticks are set, otherwise the empty
     * stack.
     */
    public ItemStack getCurrentRecipeOutput() {
        AutoCraftJob activeJob = getActiveJob();
        if (activeJob == null || executionTicksRequired <= 0) {
            return ItemStack.f_41583_;
        }
        return activeJob.targetItem().toStack(1);
    }

    /**
     * Reports one recipe while execution ticks are set and none otherwise, so a whole plan shows
     * as a single step.
     */
    public int getCurrentRecipeIndex() {
        return executionTicksRequired > 0 ? 1 : 0;
    }

    public int getCurrentRecipeTotal() {
        return executionTicksRequired > 0 ? 1 : 0;
    }

    public int getCurrentRecipeProgress() {
        return executionTicksRequired <= 0 ? 0 : executionTicks;
    }

    public int getCurrentRecipeProgressRequired() {
        return executionTicksRequired;
    }

    /**
     * Progress over the goal job's request tree in thousandths per job: each completed job adds
     * 1000 and the first unfinished one its own fraction. Example: three jobs, one completed, the
     * current at 40 of 100 units gives 1000 + 400 = 1400 against a required 3000.
     */
    public int getOverallProgressUnits() {
        AutoCraftJob goal = getGoalJob();
        if (goal == null) {
            return 0;
        }
        UUID rootId = goal.rootJobId();
        List<AutoCraftJob> related = jobs.stream()
                .filter(job -> job.rootJobId().equals(rootId))
                .toList();
        if (related.isEmpty()) {
            return 0;
        }
        int completedJobs = (int) related.stream().filter(job -> job.state() == JobState.COMPLETED).count();
        AutoCraftJob current = related.stream()
                .filter(job -> !job.state().isTerminal())
                .findFirst()
                .orElse(null);
        int currentUnits = 0;
        if (current != null && current.hasProgress()) {
            // Math.max keeps the divisor at least 1 for a zero total; the fraction is scaled to
            // 0..1000 and rounded.
            currentUnits = (int) Math.round((double) current.progressUnits() / Math.max(1, current.progressTotalUnits()) * 1000.0D);
        }
        return completedJobs * 1000 + currentUnits;
    }

    /**
     * 1000 per job in the goal's tree, matching the units of getOverallProgressUnits.
     */
    public int getOverallProgressRequired() {
        AutoCraftJob goal = getGoalJob();
        if (goal == null) {
            return 0;
        }
        long totalJobs = jobs.stream().filter(job -> job.rootJobId().equals(goal.rootJobId())).count();
        return (int) Math.max(0L, totalJobs * 1000L);
    }

    /**
     * Prefers the last failure's list; when it is empty, the missing stacks collected from the
     * jobs are shown.
     */
    public List<StackAmount> getLastMissingStacks() {
        if (!lastMissingStacks.isEmpty()) {
            return List.copyOf(lastMissingStacks);
        }
        return MachineJobQueue.collectVisibleMissingStacks(jobs);
    }
    /**
     * Counts only lastMissingStacks, not the fallback list getLastMissingStacks can return.
     */
    public int getMissingStacksCount() {
        return lastMissingStacks.size();
    }

    /**
     * Amount of each missing item held by the bound frequency, in the same order; when f_46443_ is
     * true, with no server, or with an unresolved frequency every entry is 0.
     */
    public List<Long> getStoredAmounts(List<StackAmount> missing) {
        if (missing.isEmpty()) {
            return List.of();
        }
        Optional<QioFrequencyBridge> bridge = f_58857_ == null || f_58857_.f_46443_ || f_58857_.m_7654_() == null ? Optional.empty() : resolveBoundFrequency(f_58857_.m_7654_());
        List<Long> stored = new ArrayList<>(missing.size());
        for (StackAmount stack : missing) {
            stored.add(bridge.isEmpty() ? 0L : bridge.get().getStored(stack.stack().toStack(1)));
        }
        return List.copyOf(stored);
    }
    /**
     * Returns null for an index outside lastMissingStacks.
     */
    public StackAmount getMissingStack(int index) {
        if (index < 0 || index >= lastMissingStacks.size()) {
            return null;
        }
        return lastMissingStacks.get(index);
    }

    /**
     * Syncs the state, execution progress and a bound flag to open containers; the flag's setter
     * writes clientFrequencyBound rather than boundFrequency.
     */
    @Override
    public void addContainerTrackers(MekanismContainer container) {
        super.addContainerTrackers(container);
        container.track(SyncableEnum.create(AldeTraMachineState::byIndex, AldeTraMachineState.IDLE,
            () -> machineState,
            value -> machineState = value));
        container.track(SyncableInt.create(() -> executionTicks, value -> executionTicks = value));
        container.track(SyncableInt.create(() -> executionTicksRequired, value -> executionTicksRequired = value));
        container.track(SyncableBoolean.create(() -> boundFrequency != null, value -> clientFrequencyBound = value));
    }

    @Override
    public void m_142466_(@NotNull CompoundTag tag) {
        super.m_142466_(tag);
        lastConfigurator = tag.m_128403_(NBT_LAST_CONFIGURATOR) ? tag.m_128342_(NBT_LAST_CONFIGURATOR) : null;
        boundFrequency = tag.m_128425_(NBT_BOUND_FREQUENCY, net.minecraft.nbt.Tag.TAG_COMPOUND)
                ? FrequencyTarget.load(tag.m_128469_(NBT_BOUND_FREQUENCY))
                : null;
        // Client copy follows whatever frequency was loaded.
        clientFrequencyBound = boundFrequency != null;
        // Jobs come back from the saved list, capped at MAX_JOBS and skipping malformed entries.
        jobs.clear();
        jobs.addAll(readJobsFromNbt(tag, f_58858_));
        // Reservations are restored so the first idle tick returns them to the frequency before
        // any job starts.
        reservedInputs.clear();
        reservedInputs.putAll(readReservedInputs(tag));
        QioAuditLog.logReservedState("load", f_58858_, reservedInputs);
        // No planning task or execution carries over a load, so each unfinished job returns to
        // QUEUED with its time kept and will be preflighted again.
        jobs.stream()
            .filter(job -> !job.state().isTerminal())
            .forEach(job -> job.updateState(JobState.QUEUED, job.updatedGameTime(), "", List.of()));
        // Runtime fields are not saved; they are reset so the machine starts from IDLE.
        activeJobId = null;
        machineState = AldeTraMachineState.IDLE;
        pendingRequest = null;
        plannedCraft = null;
        planningTicks = 0;
        executionTicks = 0;
        executionTicksRequired = 0;
        executionEnergyTotal = FloatingLong.ZERO;
        executionEnergyRemaining = FloatingLong.ZERO;
        planningForExecution = false;
        statusMessageKey = "";
        lastMissingStacks = List.of();
        // The async planning task can't survive a restart
        activePlanningTaskId = null;
    }

    @Override
    public void m_183515_(@NotNull CompoundTag tag) {
        super.m_183515_(tag);
        // Configurator and frequency are written only when set, matching load, which reads an
        // absent key as null.
        if (lastConfigurator != null) {
            tag.m_128362_(NBT_LAST_CONFIGURATOR, lastConfigurator);
        }
        if (boundFrequency != null) {
            tag.m_128365_(NBT_BOUND_FREQUENCY, boundFrequency.save());
        }
        // Jobs and reservations are written every time, even when empty, so a reload replaces what
        // was there.
        tag.m_128365_(NBT_JOBS, NbtCodecs.writeList(jobs, AutoCraftJob::save));
        writeReservedInputs(tag, reservedInputs);
        QioAuditLog.logReservedState("save", f_58858_, reservedInputs);
    }

    private void tickPlanningQueued(MinecraftServer server) {
        AutoCraftJob activeJob = getActiveJob();
        // Without a request or an active job there is nothing to plan, so the machine idles.
        if (pendingRequest == null || activeJob == null) {
            resetToIdle("block.aldetra.idle");
            return;
        }
        // A missing manager, an unresolved frequency or a refused submission each fail the job
        // before the task starts.
        PlanningTaskManager taskManager = resolvePlanningTaskManager();
        if (taskManager == null) {
            failActiveJob(server, activeJob, "aldetra.message.planning_manager_unavailable", List.of());
            return;
        }
        Optional<QioFrequencyBridge> bridge = resolveBoundFrequency(server);
        if (bridge.isEmpty()) {
            failActiveJob(server, activeJob, "aldetra.message.no_qio_frequency", List.of());
            return;
        }
        // The snapshot has current reservations subtracted; it and the jobs queued ahead of this
        // one are what the task is given.
        QioInventorySnapshot snapshot = createPlanningSnapshot(bridge.get());
        List<AutoCraftJob> queueReservations = queuedJobsBeforeActive();
        UUID taskId = taskManager.submitPlanningTask(activeJobId, pendingRequest, snapshot, queueReservations);
        // A null id means the manager did not accept the task.
        if (taskId == null) {
            failActiveJob(server, activeJob, "aldetra.message.planning_task_submit_failed", List.of());
            return;
        }
        activePlanningTaskId = taskId;
        // From the next tick the machine polls this task in tickPlanningAsync.
        machineState = AldeTraMachineState.PLANNING_ASYNC;
        statusMessageKey = "block.aldetra.planning_progress";
        activeJob.updateState(JobState.RUNNING, f_58857_.m_46467_(), statusMessageKey, List.of(), planningTicks, planningProgressTotalTicks());
        ModLog.debug("Machine {} submitted planning task {} to async executor.", f_58858_, taskId);
        markForSave();
    }

    private void tickPlanningAsync(MinecraftServer server) {
        AutoCraftJob activeJob = getActiveJob();
        if (pendingRequest == null || activeJob == null || activePlanningTaskId == null) {
            resetToIdle("block.aldetra.idle");
            return;
        }
        PlanningTaskManager taskManager = resolvePlanningTaskManager();
        if (taskManager == null) {
            failActiveJob(server, activeJob, "aldetra.message.planning_manager_unavailable", List.of());
            return;
        }
        java.util.Optional<CraftPlanResult> resultOpt = taskManager.pollResult(activePlanningTaskId);
        // No result and no running task means the task ended without a result, which fails the
        // job.
        if (resultOpt.isEmpty() && !taskManager.isTaskRunning(activePlanningTaskId)) {
            ModLog.error("Machine {} lost planning task {} before completion.", f_58858_, activePlanningTaskId);
            failActiveJob(server, activeJob, "aldetra.message.planning_task_exception", List.of());
            return;
        }
        // Still running: simulate first and extract only when the full 25,000 is available, so a
        // short buffer is left untouched.
        if (resultOpt.isEmpty()) {
            FloatingLong energyCost = planningEnergyPerTick();
            FloatingLong extracted = energyContainer.extract(energyCost, Action.SIMULATE, AutomationType.INTERNAL);
            visualUsage = energyCost;
            // Short on energy: the job shows waiting, progress does not advance and the machine
            // shows inactive, while the async task itself is not cancelled.
            if (!extracted.equals(energyCost)) {
                statusMessageKey = "block.aldetra.waiting_energy";
                activeJob.updateState(JobState.RUNNING, f_58857_.m_46467_(), statusMessageKey, List.of(), planningTicks, planningProgressTotalTicks());
                visualUsage = FloatingLong.ZERO;
                setActive(false);
                return;
            }
            energyContainer.extract(energyCost, Action.EXECUTE, AutomationType.INTERNAL);
            // Progress is cosmetic and stops at the total, e.g. 60 with no speed upgrades, however
            // long the task takes.
            planningTicks = Math.min(planningProgressTotalTicks(), planningTicks + 1);
            statusMessageKey = "block.aldetra.planning_progress";
            activeJob.updateState(JobState.RUNNING, f_58857_.m_46467_(), statusMessageKey, List.of(), planningTicks, planningProgressTotalTicks());
            return;
        }
        // Cleared before the result is handled so the resetToIdle calls below do not cancel a
        // finished task.
        activePlanningTaskId = null;
        CraftPlanResult result = resultOpt.get();
        Optional<QioFrequencyBridge> bridge = resolveBoundFrequency(server);
        if (bridge.isEmpty()) {
            failActiveJob(server, activeJob, "aldetra.message.no_qio_frequency", List.of());
            return;
        }
        // A failed plan keeps the planner's missing list; an empty message key becomes
        // plan_failed.
        if (!result.success() || result.plan() == null) {
            failActiveJob(server, activeJob, result.messageKey().isEmpty() ? "block.aldetra.plan_failed" : result.messageKey(), result.missing());
            return;
        }
        // Preflight pass: the job becomes PLANNED, the machine idles and another job may start;
        // the PLANNED job is planned again later with planningForExecution set.
        if (!planningForExecution) {
            activeJob.updateState(JobState.PLANNED, f_58857_.m_46467_(), "aldetra.message.job_planning", List.of());
            lastMissingStacks = List.of();
            statusMessageKey = "aldetra.message.job_planning";
            ModLog.info("Machine {} preflighted {} successfully for later execution.", f_58858_, pendingRequest.target().itemId());
            resetToIdle(statusMessageKey);
            startNextQueuedJob();
            return;
        }
        // Execution pass: reserve the plan's inputs against the live frequency; if it changed
        // since the snapshot and reserving fails, the job goes back to QUEUED instead of failing.
        ReservedInputBuffer.ReserveResult reserveResult = ReservedInputBuffer.reserveInputs(result.plan(), bridgeAccess(bridge.get()));
        if (!reserveResult.success()) {
            ModLog.debug("Machine {} requeueing {} because QIO changed between planning and reserve.", f_58858_, pendingRequest.target().itemId());
            requeueActiveJob(activeJob, LangKeys.JOB_REPLANNED_QIO_CHANGED);
            return;
        }
        // The new reservations replace the map; from here a failure or cancel has to return them.
        reservedInputs.clear();
        reservedInputs.putAll(reserveResult.reserved());
        plannedCraft = result.plan();
        QioAuditLog.logReservedState("reserve.success", f_58858_, reservedInputs);
        QioAuditLog.logBridgeState("reserve.after", f_58858_, bridge.get(), plannedCraft, reservedInputs);
        CriticalWindowDebug.pauseIfConfigured("after_reserve", f_58858_);
        // Switch to execution; tick count and energy budget come from the plan's consumed items
        // and the speed upgrades.
        machineState = AldeTraMachineState.RUNNING;
        executionTicks = 0;
        executionTicksRequired = executionTicksFor(plannedCraft);
        executionEnergyTotal = executionEnergyForPlan(plannedCraft);
        executionEnergyRemaining = executionEnergyTotal.copy();
        lastMissingStacks = List.of();
        statusMessageKey = "block.aldetra.running";
        activeJob.updateState(JobState.RUNNING, f_58857_.m_46467_(), statusMessageKey, List.of(), 0, executionTicksRequired);
        ModLog.info("Machine {} planned full craft for {}. workUnits={}, energyTotal={}.", f_58858_, pendingRequest.target().itemId(), executionWorkUnits(plannedCraft), executionEnergyTotal);
        markForSave();
    }

    private void tickExecution(MinecraftServer server) {
        AutoCraftJob activeJob = getActiveJob();
        // Missing runtime state sends the machine to idle without touching the job list or
        // reservations.
        if (plannedCraft == null || pendingRequest == null || f_58857_ == null || activeJob == null) {
            resetToIdle("block.aldetra.idle");
            return;
        }
        Optional<QioFrequencyBridge> bridge = resolveBoundFrequency(server);
        // failActiveJob releases only through a resolved frequency, so here reservations stay and
        // later idle ticks retry the release.
        if (bridge.isEmpty()) {
            failActiveJob(server, activeJob, "aldetra.message.no_qio_frequency", List.of());
            setActive(false);
            return;
        }
        // Per-tick share of the unpaid budget; zero once the budget is spent.
        FloatingLong energyCost = executionEnergyPerTick();
        FloatingLong extracted = energyContainer.extract(energyCost, Action.SIMULATE, AutomationType.INTERNAL);
        visualUsage = energyCost;
        if (!extracted.equals(energyCost)) {
            statusMessageKey = "block.aldetra.waiting_energy";
            activeJob.updateState(JobState.RUNNING, f_58857_.m_46467_(), statusMessageKey, List.of(), executionTicks, executionTicksRequired);
            visualUsage = FloatingLong.ZERO;
            setActive(false);
            return;
        }
        energyContainer.extract(energyCost, Action.EXECUTE, AutomationType.INTERNAL);
        // extracted is the simulated amount, equal to energyCost at this point, so the unpaid
        // budget shrinks by what this tick paid.
        if (!executionEnergyRemaining.isZero()) {
            executionEnergyRemaining = executionEnergyRemaining.subtract(extracted);
        }
        // Ticks advance only on ticks whose energy was paid.
        executionTicks++;
        activeJob.updateState(JobState.RUNNING, f_58857_.m_46467_(), "block.aldetra.running", List.of(), executionTicks, executionTicksRequired);
        // The commit runs on the tick that reaches executionTicksRequired.
        if (executionTicks < executionTicksRequired) {
            statusMessageKey = "block.aldetra.running";
            return;
        }
        // Commit goes through the same bridge adapter that reserved the inputs.
        ReservedInputBuffer.CommitResult result = ReservedInputBuffer.commitOutputs(plannedCraft, bridgeAccess(bridge.get()));
        // On commit failure reservations are returned first, then the job fails with the commit's
        // message and missing list.
        if (!result.success()) {
            QioAuditLog.logBridgeState("commit.failed_before_release", f_58858_, bridge.get(), plannedCraft, reservedInputs);
            releaseReservedInputs(bridge.get());
            failActiveJob(server, activeJob, result.messageKey(), result.missing());
            return;
        }
        QioAuditLog.logBridgeState("commit.after", f_58858_, bridge.get(), plannedCraft, reservedInputs);
        CriticalWindowDebug.pauseIfConfigured("after_commit", f_58858_);
        // Captured before resetToIdle clears pendingRequest, for the final log line.
        ItemIdentity completedTarget = pendingRequest.target();
        // The commit succeeded, so the map is cleared without a release.
        reservedInputs.clear();
        QioAuditLog.logReservedState("commit.cleared", f_58858_, reservedInputs);
        executionEnergyRemaining = FloatingLong.ZERO;
        // The completed job is notified and then removed, so finished jobs do not hold queue
        // slots.
        activeJob.updateState(JobState.COMPLETED, f_58857_.m_46467_(), "block.aldetra.completed", List.of(), executionTicksRequired, executionTicksRequired);
        notifyRequester(server, activeJob);
        jobs.remove(activeJob);
        // preserveMissing is false, so any earlier missing list is dropped.
        resetToIdle("block.aldetra.completed", false);
        startNextQueuedJob();
        ModLog.info("Machine {} completed craft for {}.", f_58858_, completedTarget.itemId());
    }

    /**
     * Spreads the unpaid budget over the ticks left, rounded up. Example: 1,000,000 over 36 ticks
     * gives 27,778 at tick 0; then 972,222 over 35 ticks gives 27,778 again.
     */
    private FloatingLong executionEnergyPerTick() {
        if (executionTicksRequired <= 0 || executionEnergyRemaining.isZero()) {
            return FloatingLong.ZERO;
        }
        // Math.max keeps the divisor at least 1 once executionTicks reaches the required count.
        int ticksLeft = Math.max(1, executionTicksRequired - executionTicks);
        return executionEnergyRemaining.divide(ticksLeft).ceil();
    }

    private FloatingLong planningEnergyPerTick() {
        return planningEnergyPerTickValue();
    }

    /**
     * 25,000 per tick regardless of upgrades.
     */
    static FloatingLong planningEnergyPerTickValue() {
        return FloatingLong.createConst(PLANNING_ENERGY_PER_TICK);
    }

    private int planningProgressTotalTicks() {
        return planningProgressTotalTicks(speedUpgrades());
    }

    /**
     * Upgrades beyond three count as three. Examples: 0 upgrades gives 60/1 = 60, 1 gives 30, 2
     * gives 20, and 3 gives 60/4 = 15, raised to the floor of 20.
     */
    static int planningProgressTotalTicks(int speedUpgrades) {
        int speedMultiplier = 1 + Math.min(3, speedUpgrades);
        return Math.max(20, BASE_PLANNING_PROGRESS_TICKS / speedMultiplier);
    }

    /**
     * Clears the missing list too; failure and cancel paths call the two-argument form with true.
     */
    private void resetToIdle(String messageKey) {
        resetToIdle(messageKey, false);
    }

    /**
     * Common exit after a job finishes, fails, is cancelled or requeued: cancels an in-flight
     * planning task and zeroes all per-job fields, leaving jobs and reservedInputs for the caller
     * to handle.
     */
    private void resetToIdle(String messageKey, boolean preserveMissing) {
        // Cancel any pending async planning task
        cancelActivePlanningTask();
        machineState = AldeTraMachineState.IDLE;
        statusMessageKey = messageKey;
        setActive(false);
        activeJobId = null;
        pendingRequest = null;
        plannedCraft = null;
        planningTicks = 0;
        executionTicks = 0;
        executionTicksRequired = 0;
        executionEnergyTotal = FloatingLong.ZERO;
        executionEnergyRemaining = FloatingLong.ZERO;
        planningForExecution = false;
        // Failure and cancel paths pass true so the failure's missing list stays visible.
        if (!preserveMissing) {
            lastMissingStacks = List.of();
        }
        visualUsage = FloatingLong.ZERO;
        markForSave();
    }

    private int executionTicksFor(CraftPlan plan) {
        return executionTicksForWork(executionWorkUnits(plan), speedUpgrades());
    }

    /**
     * Work is the total of items the plan consumes: negative net deltas, negated and summed.
     * Example: deltas of -5, -3 and +1 give 8; produced items add nothing.
     */
    static long executionWorkUnits(CraftPlan plan) {
        if (plan == null) {
            return 0L;
        }
        return plan.netDeltas().stream()
            .filter(delta -> delta.amount() < 0L)
            .mapToLong(delta -> -delta.amount())
            .sum();
    }

    /**
     * Example: 1,000 work units cost 1,000,000 energy; zero or negative work costs nothing.
     */
    static FloatingLong executionEnergyForWork(long workUnits) {
        if (workUnits <= 0L) {
            return FloatingLong.ZERO;
        }
        return FloatingLong.createConst(workUnits).multiply(EXECUTION_ENERGY_PER_ITEM);
    }

    /**
     * Ticks are 20 plus work divided by throughput, rounded up, with zero work counted as one
     * unit. Example: 1,000 units with no upgrades is ceil(1000/64) = 16, so 36 ticks; with three
     * upgrades throughput is 256, ceil(1000/256) = 4, so 24 ticks.
     */
    static int executionTicksForWork(long workUnits, int speedUpgrades) {
        long normalizedWork = Math.max(1L, workUnits);
        long throughputPerTick = EXECUTION_ITEMS_PER_TICK * Math.max(1L, 1L + Math.min(3, speedUpgrades));
        long workTicks = ceilDiv(normalizedWork, throughputPerTick);
        return (int) Math.max(8L, BASE_EXECUTION_TICKS + workTicks);
    }

    /**
     * Rounds up, e.g. (1000 + 63) / 64 = 16; callers in this class pass divisors of at least 64.
     */
    private static long ceilDiv(long dividend, long divisor) {
        return (dividend + divisor - 1L) / Math.max(1L, divisor);
    }

    private FloatingLong executionEnergyForPlan(CraftPlan plan) {
        return executionEnergyForWork(executionWorkUnits(plan));
    }

    /**
     * Looks first among unfinished jobs, then among FAILED ones; a completed or cancelled job
     * cannot be cancelled and gives false.
     */
    public boolean cancelJob(MinecraftServer server, UUID jobId) {
        AutoCraftJob targetJob = null;
        for (AutoCraftJob job : jobs) {
            if (job.jobId().equals(jobId) && !job.state().isTerminal()) {
                targetJob = job;
                break;
            }
        }
        if (targetJob == null) {
            for (AutoCraftJob job : jobs) {
                if (job.jobId().equals(jobId) && job.state() == JobState.FAILED) {
                    targetJob = job;
                    break;
                }
            }
        }
        if (targetJob == null) {
            return false;
        }
        long gameTime = f_58857_ == null ? 0L : f_58857_.m_46467_();
        UUID rootJobId = targetJob.rootJobId();
        AutoCraftJob notificationJob = targetJob;
        boolean cancelledAny = false;
        boolean cancelsActiveTree = false;
        AutoCraftJob activeJob = getActiveJob();
        // Cancelling the tree of the active job also stops planning and returns reservations.
        if (activeJob != null && activeJob.rootJobId().equals(rootJobId)) {
            cancelsActiveTree = true;
        }
        // Every unfinished or FAILED job of the same request tree is cancelled, not only the
        // chosen one.
        for (AutoCraftJob job : jobs) {
            if ((!job.state().isTerminal() || job.state() == JobState.FAILED) && job.rootJobId().equals(rootJobId)) {
                job.updateState(JobState.CANCELLED, gameTime, "aldetra.message.job_cancelled", List.of());
                // The notification reports the last non-intermediate job of the tree in list
                // order, or the chosen job if all are intermediate.
                if (!job.intermediateJob()) {
                    notificationJob = job;
                }
                cancelledAny = true;
            }
        }
        if (!cancelledAny) {
            return false;
        }
        lastMissingStacks = List.of();
        // Active tree: stop the task, return reservations through the bound frequency, notify,
        // drop the tree's jobs, idle, then let the next job start.
        if (cancelsActiveTree) {
            cancelActivePlanningTask();
            releaseReservedInputsForCurrentTree(server);
            notifyRequester(server, notificationJob);
            removeJobsForRoot(rootJobId);
            resetToIdle(jobs.isEmpty() ? "block.aldetra.idle" : "aldetra.message.job_cancelled", true);
            startNextQueuedJob();
            return true;
        }
        // Other tree: machine state is untouched; only that tree's jobs are notified and dropped.
        notifyRequester(server, notificationJob);
        removeJobsForRoot(rootJobId);
        statusMessageKey = "aldetra.message.job_cancelled";
        markForSave();
        return true;
    }

    /**
     * Puts a FAILED or BLOCKED job back in the queue, so the idle machine plans it again.
     */
    public boolean resumeJob(MinecraftServer server, UUID jobId) {
        // Only the first matching job is requeued and the rest of its tree is left as is; an idle
        // machine picks it up from QUEUED on a later tick.
        for (AutoCraftJob job : jobs) {
            if (job.jobId().equals(jobId) && (job.state() == JobState.FAILED || job.state() == JobState.BLOCKED)) {
                job.updateState(JobState.QUEUED, f_58857_ == null ? 0L : f_58857_.m_46467_(), "", List.of());
                markForSave();
                return true;
            }
        }
        return false;
    }

    public boolean clearTerminalJobs() {
        // If this removed the active job, cleanupAfterJobMutation returns the machine to idle and
        // starts the next job.
        boolean changed = jobs.removeIf(job -> job.state().isTerminal());
        if (changed) {
            lastMissingStacks = List.of();
            cleanupAfterJobMutation();
            markForSave();
        }
        return changed;
    }

    /**
     * Like {@link #clearTerminalJobs()}, but also releases reserved inputs when the machine
     * is idle and still holds reserved inputs.
     */
    public void clearTerminalJobsAndReleaseInputs(MinecraftServer server) {
        // Only an idle machine releases here; while busy, reservations belong to the running plan.
        if (machineState == AldeTraMachineState.IDLE && !reservedInputs.isEmpty()) {
            ModLog.debug("Machine {} releasing {} reserved inputs on clear.", f_58858_, reservedInputs.size());
            releaseReservedInputsForCurrentTree(server);
        }
        clearTerminalJobs();
    }

    /**
     * Clears only the missing stacks display list, without removing any jobs.
     * Also clears the missing stacks stored on terminal jobs, keeping their state.
     * Resets the status message when the machine is idle and no jobs remain.
     */
    public void clearMissingList() {
        lastMissingStacks = List.of();
        for (AutoCraftJob job : jobs) {
            if (job.state().isTerminal() && !job.missingStacks().isEmpty()) {
                // Rewrites the job with its own state, time and message, changing only its missing
                // list.
                job.updateState(job.state(), job.updatedGameTime(), job.detailMessage(), List.of());
            }
        }
        // Clear stale status message when no active work remains
        if (machineState == AldeTraMachineState.IDLE && jobs.isEmpty()) {
            statusMessageKey = boundFrequency == null ? "block.aldetra.no_frequency_bound" : "block.aldetra.idle";
        }
        markForSave();
    }

    /**
     * Back to QUEUED, so the job goes through preflight again before it can execute.
     */
    private void requeueActiveJob(AutoCraftJob job, String messageKey) {
        job.updateState(JobState.QUEUED, f_58857_ == null ? 0L : f_58857_.m_46467_(), messageKey, List.of());
        resetToIdle(messageKey);
    }

    private void startNextQueuedJob() {
        // Nothing starts while a job is active or any reservation is outstanding.
        if (pendingRequest != null || activeJobId != null || jobs.isEmpty() || !reservedInputs.isEmpty()) {
            return;
        }
        long gameTime = f_58857_ == null ? 0L : f_58857_.m_46467_();
        // Preflight has priority: the first QUEUED job with no earlier preflight work in its tree
        // is planned only.
        for (AutoCraftJob job : jobs) {
            if (job.state() == JobState.QUEUED && !MachineJobQueue.hasEarlierPreflightWorkInRoot(jobs, job.rootJobId(), job.jobId())) {
                activateQueuedJob(job, gameTime, false);
                markForSave();
                return;
            }
        }
        // Only when no QUEUED job qualifies does the first PLANNED job with nothing unfinished
        // before it in its tree start for execution.
        for (AutoCraftJob job : jobs) {
            if (job.state() == JobState.PLANNED && !MachineJobQueue.hasEarlierNonTerminalInRoot(jobs, job.rootJobId(), job.jobId())) {
                activateQueuedJob(job, gameTime, true);
                markForSave();
                return;
            }
        }
    }

    /**
     * The request is rebuilt from the job, progress fields are zeroed, and the next tick submits
     * the async task in tickPlanningQueued.
     */
    private void activateQueuedJob(AutoCraftJob job, long gameTime, boolean forExecution) {
        activeJobId = job.jobId();
        pendingRequest = new AutoCraftRequest(job.targetItem(), job.requestedAmount());
        plannedCraft = null;
        planningTicks = 0;
        executionTicks = 0;
        executionTicksRequired = 0;
        executionEnergyTotal = FloatingLong.ZERO;
        executionEnergyRemaining = FloatingLong.ZERO;
        planningForExecution = forExecution;
        lastMissingStacks = List.of();
        machineState = AldeTraMachineState.PLANNING_QUEUED;
        statusMessageKey = "block.aldetra.planning_started";
        job.updateState(JobState.RUNNING, gameTime, statusMessageKey, List.of(), 0, planningProgressTotalTicks());
    }

    @Nullable
    private PlanningTaskManager resolvePlanningTaskManager() {
        // Only a ServerLevel yields a manager; a null result makes the planning ticks fail the
        // job.
        if (planningTaskManager == null && f_58857_ instanceof ServerLevel serverLevel) {
            planningTaskManager = PlanningTaskManagerRegistry.getInstance().getManagerForLevel(serverLevel);
        }
        return planningTaskManager;
    }

    /**
     * Starts from the frequency's contents and consumes each reserved amount from the snapshot, so
     * those items do not count as available when planning.
     */
    private QioInventorySnapshot createPlanningSnapshot(QioFrequencyBridge bridge) {
        QioInventorySnapshot snapshot = bridge.createSnapshot();
        if (reservedInputs.isEmpty()) {
            return snapshot;
        }
        for (Map.Entry<ItemIdentity, Long> entry : reservedInputs.entrySet()) {
            snapshot.consume(entry.getKey(), entry.getValue());
        }
        ModLog.debug("Machine {} planning queued with {} reserved inputs accounted for.", f_58858_, reservedInputs.size());
        return snapshot;
    }

    /**
     * Jobs ahead of the active id in the list, as selected by MachineJobQueue.
     */
    private List<AutoCraftJob> queuedJobsBeforeActive() {
        return MachineJobQueue.queuedJobsBefore(jobs, activeJobId);
    }

    /**
     * Linear search by id; null when no job is active or its job has left the list.
     */
    private @Nullable AutoCraftJob getActiveJob() {
        if (activeJobId == null) {
            return null;
        }
        for (AutoCraftJob job : jobs) {
            if (job.jobId().equals(activeJobId)) {
                return job;
            }
        }
        return null;
    }

    /**
     * First unfinished non-intermediate job in list order, else the active job; its root picks the
     * tree used by the overall progress getters.
     */
    private @Nullable AutoCraftJob getGoalJob() {
        for (AutoCraftJob job : jobs) {
            if (!job.state().isTerminal() && !job.intermediateJob()) {
                return job;
            }
        }
        return getActiveJob();
    }

    private void failActiveJob(MinecraftServer server, AutoCraftJob job, String messageKey, List<StackAmount> missing) {
        // Reservations are returned when the frequency resolves; otherwise they stay for the idle
        // tick to retry.
        if (!reservedInputs.isEmpty()) {
            resolveBoundFrequency(server).ifPresent(this::releaseReservedInputs);
        }
        // Deduplicate and consolidate amounts for entries sharing the same dedupe key,
        // keeping the first stack of each key as its representative
        Map<String, StackAmount> representatives = new LinkedHashMap<>();
        Map<String, Long> consolidatedMissing = new LinkedHashMap<>();
        // Example: two entries sharing a dedupe key with amounts 4 and 6 become one entry of 10
        // with the first entry's stack and display name.
        for (StackAmount stack : missing) {
            String key = stack.dedupeKey();
            representatives.putIfAbsent(key, stack);
            consolidatedMissing.merge(key, stack.amount(), Long::sum);
        }
        List<StackAmount> dedupedMissing = consolidatedMissing.entrySet().stream()
            .map(e -> {
                StackAmount representative = representatives.get(e.getKey());
                return new StackAmount(representative.stack(), e.getValue(), representative.displayName());
            })
            .toList();
        lastMissingStacks = List.copyOf(dedupedMissing);
        // ERROR is replaced by IDLE in resetToIdle before this method returns.
        machineState = AldeTraMachineState.ERROR;
        statusMessageKey = messageKey;
        job.updateState(JobState.FAILED, f_58857_ == null ? 0L : f_58857_.m_46467_(), messageKey, dedupedMissing);
        notifyRequester(server, job);
        // Clean up related jobs if the failure indicates the tree is no longer viable
        if (shouldDiscardFailedTree(messageKey, dedupedMissing)) {
            removeJobsForRoot(job.rootJobId());
            resetToIdle(jobs.isEmpty() ? "block.aldetra.idle" : statusMessageKey, true);
            startNextQueuedJob();
            return;
        }
        // A kept failure can push the list past MAX_JOBS, so the oldest terminal jobs are pruned
        // back to the cap.
        trimTerminalJobs();
        resetToIdle(messageKey, true);
        startNextQueuedJob();
    }

    /**
     * An empty key counts as a planning failure, as do the three planning keys.
     */
    private boolean isPlanningFailure(String messageKey) {
        return messageKey.isEmpty()
            || LangKeys.MISSING_MATERIALS.equals(messageKey)
            || LangKeys.NO_RESOLVABLE_VARIANT.equals(messageKey)
            || LangKeys.UNABLE_TO_PLAN.equals(messageKey);
    }

    /**
     * Needs both a server and a resolved frequency; otherwise reservations stay in place.
     */
    private void releaseReservedInputsForCurrentTree(@Nullable MinecraftServer server) {
        if (server == null || reservedInputs.isEmpty()) {
            return;
        }
        resolveBoundFrequency(server).ifPresent(this::releaseReservedInputs);
    }

    /**
     * After jobs are removed: if the active job is gone the machine idles and the next job starts;
     * an idle machine with no jobs gets the idle message.
     */
    private void cleanupAfterJobMutation() {
        AutoCraftJob activeJob = getActiveJob();
        if (activeJob == null && activeJobId != null) {
            resetToIdle(jobs.isEmpty() ? "block.aldetra.idle" : statusMessageKey, true);
            startNextQueuedJob();
            return;
        }
        if (jobs.isEmpty() && machineState == AldeTraMachineState.IDLE) {
            statusMessageKey = "block.aldetra.idle";
        }
    }

    /**
     * Example: MISSING_MATERIALS with an empty list keeps the tree, while with one missing stack
     * the tree is discarded.
     */
    private boolean shouldDiscardFailedTree(String messageKey, List<StackAmount> missing) {
        return !missing.isEmpty() && isPlanningFailure(messageKey);
    }

    /**
     * Removes the tree's jobs whatever their state.
     */
    private void removeJobsForRoot(UUID rootJobId) {
        jobs.removeIf(job -> job.rootJobId().equals(rootJobId));
    }

    /**
     * Completed intermediate jobs stay silent, while other states are reported even for
     * intermediate jobs; an offline requester gets nothing and no retry is kept.
     */
    private void notifyRequester(MinecraftServer server, AutoCraftJob job) {
        if (job.state() == JobState.COMPLETED && job.intermediateJob()) {
            return;
        }
        ServerPlayer player = server.m_6846_().m_11259_(job.requesterId());
        if (player == null) {
            return;
        }
        ModNetwork.CHANNEL.sendTo(new S2CJobNotificationPacket(
            job.targetItem().toStack(1),
            job.requestedAmount(),
            job.state(),
            job.detailMessage(),
            job.missingStacks()
        ), player.f_8906_.f_9742_, NetworkDirection.PLAY_TO_CLIENT);
    }

    /**
     * Saves either way; pruning only starts above MAX_JOBS and removes only terminal jobs, so
     * unfinished jobs can keep the list above the cap.
     */
    private void trimTerminalJobs() {
        if (jobs.size() <= MAX_JOBS) {
            markForSave();
            return;
        }
        pruneOldestTerminalJobs(jobs.size() - MAX_JOBS);
        markForSave();
    }

    /**
     * Oldest by last update first. Example: asked for 2 with a single terminal job present, only
     * that one is removed.
     */
    private void pruneOldestTerminalJobs(int count) {
        if (count <= 0) {
            return;
        }
        List<AutoCraftJob> oldestTerminals = jobs.stream()
            .filter(job -> job.state().isTerminal())
            .sorted(Comparator.comparingLong(AutoCraftJob::updatedGameTime))
            .limit(count)
            .toList();
        jobs.removeAll(oldestTerminals);
    }

    /**
     * Adapts the bridge for ReservedInputBuffer: each identity becomes a one-item template stack
     * and the amount is passed separately.
     */
    private ReservedInputBuffer.FrequencyAccess bridgeAccess(QioFrequencyBridge bridge) {
        return new ReservedInputBuffer.FrequencyAccess() {
            @Override
            public long extract(ItemIdentity identity, long amount, mekanism.api.Action action) {
                return bridge.extract(identity.toStack(1), amount, action);
            }

            @Override
            public long insert(ItemIdentity identity, long amount, mekanism.api.Action action) {
                return bridge.insert(identity.toStack(1), amount, action);
            }
        };
    }

    /**
     * Full success empties the map and re-arms the failure log; a partial release leaves only what
     * could not be returned, so later calls retry just those. Returns whether everything went
     * back.
     */
    private boolean releaseReservedInputs(QioFrequencyBridge bridge) {
        ReservedInputBuffer.ReleaseResult result = ReservedInputBuffer.release(bridgeAccess(bridge), reservedInputs);
        if (result.success()) {
            QioAuditLog.logBridgeState("release.success_before_clear", f_58858_, bridge, plannedCraft, reservedInputs);
            if (!reservedInputs.isEmpty()) {
                ModLog.debug("Machine {} restored {} reserved input stacks back into QIO.", f_58858_, reservedInputs.size());
            }
            reservedInputs.clear();
            QioAuditLog.logReservedState("release.success_after_clear", f_58858_, reservedInputs);
            releaseFailureLogged = false;
            markForSave();
            return true;
        }
        reservedInputs.clear();
        reservedInputs.putAll(result.remaining());
        QioAuditLog.logReservedState("release.partial_remaining", f_58858_, reservedInputs);
        if (!releaseFailureLogged) {
            releaseFailureLogged = true;
            ModLog.error("Machine {} could not restore all reserved inputs to QIO. Remaining stacks={}, totalItems={}", f_58858_, reservedInputs.size(), reservedInputCount());
        }
        markForSave();
        return false;
    }

    /**
     * The id is cleared even with no manager available, so the machine stops tracking the task
     * either way.
     */
    private void cancelActivePlanningTask() {
        if (activePlanningTaskId == null) {
            return;
        }
        ModLog.debug("Machine {} cancelling planning task {}.", f_58858_, activePlanningTaskId);
        PlanningTaskManager taskManager = resolvePlanningTaskManager();
        if (taskManager != null) {
            taskManager.cancelTask(activePlanningTaskId);
        }
        activePlanningTaskId = null;
    }

    /**
     * Reads at most MAX_JOBS entries; a malformed entry is logged with its list index and skipped
     * so the others still load.
     */
    static List<AutoCraftJob> readJobsFromNbt(CompoundTag tag, BlockPos machinePos) {
        List<AutoCraftJob> restored = new ArrayList<>();
        ListTag list = tag.m_128437_(NBT_JOBS, net.minecraft.nbt.Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            if (restored.size() >= MAX_JOBS) {
                ModLog.warn("Machine {} loaded more than {} jobs from NBT; trimming overflow", machinePos, MAX_JOBS);
                break;
            }
            try {
                restored.add(AutoCraftJob.load(list.m_128728_(i)));
            } catch (RuntimeException exception) {
                ModLog.error("Machine {} skipped malformed job entry {} during NBT load", machinePos, i, exception);
            }
        }
        return restored;
    }

    /**
     * Releases all reserved inputs back to the QIO so they are not lost, then clears the
     * in-flight state so the removal is clean. Safe to call multiple times.
     */
    public void prepareForRemoval(@Nullable MinecraftServer server) {
        QioAuditLog.logReservedState("prepare_for_removal_before", f_58858_, reservedInputs);
        cancelActivePlanningTask();
        // Without a server, or when the frequency does not resolve, reservations stay in the map.
        if (server != null && !reservedInputs.isEmpty()) {
            releaseReservedInputsForCurrentTree(server);
        }
        pendingRequest = null;
        plannedCraft   = null;
        machineState   = AldeTraMachineState.IDLE;
        setActive(false);
        executionTicks          = 0;
        executionTicksRequired  = 0;
        executionEnergyTotal    = FloatingLong.ZERO;
        executionEnergyRemaining = FloatingLong.ZERO;
        planningForExecution    = false;
        QioAuditLog.logReservedState("prepare_for_removal_after", f_58858_, reservedInputs);
    }

    @Override
    public void m_7651_() {
        // Stops the async planning task before the base removal runs.
        cancelActivePlanningTask();
        super.m_7651_();
    }

    /**
     * Total items across reservations, used in the partial-release log.
     */
    private long reservedInputCount() {
        long total = 0L;
        for (Long value : reservedInputs.values()) {
            total += value;
        }
        return total;
    }

    /**
     * Stored as a list of item and amount entries under ReservedInputs, in map order.
     */
    static void writeReservedInputs(CompoundTag tag, Map<ItemIdentity, Long> reservedInputs) {
        tag.m_128365_(NBT_RESERVED_INPUTS, NbtCodecs.writeList(
            reservedInputs.entrySet().stream()
                .map(entry -> new StackAmount(entry.getKey(), entry.getValue()))
                .toList(),
            StackAmount::save
        ));
    }

    /**
     * Entries for the same item are summed, e.g. 10 and 5 of one item load as 15; order follows
     * the saved list.
     */
    static Map<ItemIdentity, Long> readReservedInputs(CompoundTag tag) {
        Map<ItemIdentity, Long> reserved = new LinkedHashMap<>();
        NbtCodecs.readCompoundList(tag, NBT_RESERVED_INPUTS, StackAmount::load)
            .forEach(stack -> reserved.merge(stack.stack(), stack.amount(), Long::sum));
        return reserved;
    }

    /**
     * Outcome of an enqueue: whether the job was added and the status key stored on the machine.
     */
    public record EnqueueResult(boolean accepted, String messageKey) {
    }

    @Override
    public void writeSustainedData(CompoundTag dataMap) {
        if (energyContainer != null) {
            dataMap.m_128365_(NBT_SUSTAINED_ENERGY, energyContainer.serializeNBT());
        }
        if (lastConfigurator != null) {
            dataMap.m_128362_(NBT_LAST_CONFIGURATOR, lastConfigurator);
        }
        if (boundFrequency != null) {
            dataMap.m_128365_(NBT_BOUND_FREQUENCY, boundFrequency.save());
        }
        for (ITileComponent component : getComponents()) {
            component.write(dataMap);
        }
    }

    @Override
    public void readSustainedData(CompoundTag dataMap) {
        // Energy is restored only when the container exists and the tag holds a compound under
        // SustainedEnergy.
        if (energyContainer != null && dataMap.m_128425_(NBT_SUSTAINED_ENERGY, net.minecraft.nbt.Tag.TAG_COMPOUND)) {
            energyContainer.deserializeNBT(dataMap.m_128469_(NBT_SUSTAINED_ENERGY));
        }
        // Absent keys keep current values; a present frequency also sets the client flag so the
        // GUI reflects it at once.
        lastConfigurator = dataMap.m_128403_(NBT_LAST_CONFIGURATOR)
                ? dataMap.m_128342_(NBT_LAST_CONFIGURATOR)
                : lastConfigurator;
        if (dataMap.m_128425_(NBT_BOUND_FREQUENCY, net.minecraft.nbt.Tag.TAG_COMPOUND)) {
            boundFrequency = FrequencyTarget.load(dataMap.m_128469_(NBT_BOUND_FREQUENCY));
            clientFrequencyBound = true;
        }
        for (ITileComponent component : getComponents()) {
            component.read(dataMap);
        }
        // Saves so values read from the item form persist with the block.
        markForSave();
    }

    @Override
    public Map<String, String> getTileDataRemap() {
        // No sustained keys are remapped.
        return Map.of();
    }
}
