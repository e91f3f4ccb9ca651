/*
 * Runs crafting-plan searches for one level on a single background daemon thread and hands the
 * results back by task id. submitPlanningTask registers a PlanningTask in activeTasks and queues
 * runPlanning on the executor, and the worker completes that task's future. Callers then read the
 * result with pollResult, which removes the entry, or drop the task with cancelTask. The shutdown
 * flag and each future's cancelled state feed the BooleanSupplier that RecipePlanner reads, so
 * either one can end a running search. Finished entries are also removed by a delayed cleanup on
 * the same executor, and until they are removed they count against MAX_ACTIVE_TASKS.
 */
package com.aldetra.crafting.planning;

import com.aldetra.crafting.job.AutoCraftJob;
import com.aldetra.crafting.recipe.CraftPlanResult;
import com.aldetra.crafting.recipe.RecipePlanner;
import com.aldetra.crafting.request.AutoCraftRequest;
import com.aldetra.crafting.simulation.QioInventorySnapshot;
import com.aldetra.model.StackAmount;
import com.aldetra.util.LangKeys;
import com.aldetra.util.ModLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import net.minecraft.world.level.Level;

import org.jetbrains.annotations.NotNull;

/**
 * 异步规划任务的线程安全管理器
 * <p>
 * 管理 AutoCraftJob 在飞行中规划操作的生命周期。它维护一个后台 ScheduledThreadPool
 * （单个工作线程），将队列限制为少量活动任务，提交规划工作以异步运行，并允许队列
 * 立即推进而不必等待较慢的规划请求完成。
 * <p>
 * 每个提交的任务都有一个跟踪其状态的关联 {@link PlanningTask} 和一个解析为最终 {@link CraftPlanResult} 的 {@link CompletableFuture}。
 * <p>
 * 线程安全：任务状态保存在并发映射中，关闭标志为 volatile。
 *
 * @see PlanningTask
 * @see CraftPlanResult
 * @see RecipePlanner
 */
public class PlanningTaskManager {
    /** RecipePlanner 在异步工作线程上的最大操作数 */
    private static final int ASYNC_PLAN_MAX_OPERATIONS = 16_777_216;

    /** RecipePlanner 在异步工作线程上的最大时间（纳秒）（15 秒） */
    private static final long ASYNC_PLAN_MAX_TIME_NANOS = 15_000_000_000L;

    /** 完成后保留任务结果的时间（秒） */
    private static final long RESULT_RETENTION_SECONDS = 300;

    /** 此管理器接受的最大活动规划任务数（包括正在运行的任务）。 */
    static final int MAX_ACTIVE_TASKS = 64;

    /** 后台线程的 ScheduledThreadPoolExecutor（单个工作线程用于规划） */
    private final ScheduledThreadPoolExecutor executor;

    /** taskId -> PlanningTask 的映射。线程安全用于并发提交和轮询。 */
    private final Map<UUID, PlanningTask> activeTasks = new ConcurrentHashMap<>();

    /** PlanningTaskManager 与之关联的当前级别 */
    private final Level level;

    /** 跟踪此管理器是否已关闭 */
    private volatile boolean shutdown = false;

    /**
     * 创建一个新的规划任务管理器。
     *
     * @param level 必须为规划进行预检查的世界级别
     */
    public PlanningTaskManager(@NotNull Level level) {
        this.level = level;
        // 为规划创建一个单线程的后台 ScheduledThreadPool
        this.executor = new ScheduledThreadPoolExecutor(1, runnable -> {
            Thread thread = new Thread(runnable, "AldeTra-Planner");
            thread.setDaemon(true);
            return thread;
        });
        // Cancelled scheduled cleanups leave the work queue at once instead of waiting out their
        // delay.
        this.executor.setRemoveOnCancelPolicy(true);
        // On shutdown, pending delayed cleanups are discarded rather than run; shutdown() clears
        // activeTasks itself.
        this.executor.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
        this.executor.setContinueExistingPeriodicTasksAfterShutdownPolicy(false);
        // Rejections throw RejectedExecutionException, which submitPlanningTask and
        // scheduleTaskCleanup catch to undo or finish their own work.
        this.executor.setRejectedExecutionHandler(new ThreadPoolExecutor.AbortPolicy());
    }

    /**
     * 提交新的规划任务以异步运行。
     *
     * @param jobId 将接收规划结果的 AutoCraftJob ID
     * @param request 来自 AutoCraftJob 的不可变 AutoCraftRequest
     * @param snapshot 为此规划尝试捕获的不可变库存快照
     * @param queuedJobs 规划时需考虑的排队作业；提交时会复制一份
     * @return 分配的 taskId；如果管理器已关闭、队列已满或执行器拒绝任务，则返回 null
     */
    public UUID submitPlanningTask(
            @NotNull UUID jobId,
            @NotNull AutoCraftRequest request,
            @NotNull QioInventorySnapshot snapshot,
            @NotNull List<AutoCraftJob> queuedJobs) {

        // Checked first so that no entry is created after shutdown has cleared the map.
        if (this.shutdown) {
            ModLog.warn("PlanningTaskManager is shutdown, cannot submit new task");
            return null;
        }
        // The count includes finished tasks not yet polled or cleaned up, so unpolled results can
        // fill the limit: with 64 entries present this returns null until pollResult, cancelTask
        // or cleanup frees one.
        if (wouldRejectTaskCount(this.activeTasks.size())) {
            ModLog.warn("PlanningTaskManager backlog is full for level {}, rejecting job {}",
                    level.m_46472_().m_135782_(), jobId);
            return null;
        }

        final UUID taskId = UUID.randomUUID();
        // The caller's list is copied so that later changes to it do not reach the worker thread.
        final List<AutoCraftJob> jobsCopy = new ArrayList<>(queuedJobs);

        final CompletableFuture<CraftPlanResult> future = new CompletableFuture<>();
        final PlanningTask task = new PlanningTask(taskId, jobId, future);
        // Registered before submission so that isTaskRunning and pollResult can see the task while
        // it is still queued.
        this.activeTasks.put(taskId, task);

        try {
            executor.submit(() -> {
                try {
                    // A task cancelled or shut down while still queued exits without planning, and
                    // its cleanup still runs in finally.
                    if (shutdown || future.isCancelled()) {
                        return;
                    }
                    ModLog.debug("Planning task {} started for {}x{}", taskId, request.target().itemId(),
                            request.amount());
                    // The supplier is read during planning, so setting shutdown or cancelling the
                    // future stops the search from another thread.
                    CraftPlanResult result = runPlanning(request, snapshot, jobsCopy,
                            () -> shutdown || future.isCancelled());
                    // A cancelled future is left alone; complete would have no effect on it, and
                    // skipping it keeps the success log accurate.
                    if (!future.isCancelled()) {
                        future.complete(result);
                        ModLog.debug("Planning task {} completed successfully", taskId);
                    }
                } catch (Throwable e) {
                    // Throwable is caught so that errors also complete the future;
                    // PlanningTask.getResult turns that exceptional completion into a failure
                    // result.
                    ModLog.error("Planning task {} threw exception", e, taskId);
                    if (!future.isCancelled()) {
                        future.completeExceptionally(e);
                    }
                } finally {
                    // Runs on every exit path, including the early return, so each entry is
                    // eventually dropped even if it is never polled.
                    scheduleTaskCleanup(taskId);
                }
            });
            return taskId;
        } catch (RejectedExecutionException ignored) {
            // Undoes the registration so that a rejected submission leaves no entry counting
            // toward MAX_ACTIVE_TASKS.
            activeTasks.remove(taskId);
            ModLog.warn("PlanningTaskManager executor rejected task {} for job {}", taskId, jobId);
            return null;
        }
    }

    /**
     * Plans in up to three stages, and each stage gets its own snapshot.copy() result. The first
     * is a precheck whose non-null result ends planning, the second is the full plan, and the
     * third is a missing-materials estimate run only when the plan fails without listing missing
     * items. For example, a failure with an empty missing list plus an estimate of two stacks
     * becomes a MISSING_MATERIALS failure with those two stacks, while an empty estimate returns
     * the original failure.
     */
    private CraftPlanResult runPlanning(
            @NotNull AutoCraftRequest request,
            @NotNull QioInventorySnapshot snapshot,
            @NotNull List<AutoCraftJob> queuedJobs,
            @NotNull BooleanSupplier cancellationSignal) {
        RecipePlanner planner = new RecipePlanner(
                this.level,
                ASYNC_PLAN_MAX_OPERATIONS,
                ASYNC_PLAN_MAX_TIME_NANOS,
                cancellationSignal);
        CraftPlanResult snapshotPrecheck = planner.previewPrecheckSnapshotAware(
                request,
                snapshot.copy(),
                queuedJobs);
        if (snapshotPrecheck != null) {
            return snapshotPrecheck;
        }
        // Skips the full plan when cancellation arrived during the precheck.
        if (cancellationSignal.getAsBoolean()) {
            return CraftPlanResult.failure(LangKeys.UNABLE_TO_PLAN, List.of());
        }
        CraftPlanResult result = planner.planSnapshotAware(request, snapshot.copy(), queuedJobs);
        // Success alone is not enough; the result must also carry a plan to be returned as is.
        if (result.success() && result.plan() != null) {
            return result;
        }
        // The estimate runs only when the failure named no missing items and planning was not
        // cancelled.
        if (result.missing().isEmpty() && !cancellationSignal.getAsBoolean()) {
            List<StackAmount> missing = planner.estimateSnapshotAwareMissingMaterials(
                    request,
                    snapshot.copy(),
                    queuedJobs);
            if (!missing.isEmpty()) {
                return CraftPlanResult.failure(LangKeys.MISSING_MATERIALS, missing);
            }
        }
        return result;
    }

    /**
     * 轮询 taskId 的任务结果。
     * <p>
     * 如果任务完成，则返回结果并从活动跟踪中删除任务。如果任务未完成，则返回空 Optional。
     *
     * @param taskId 要轮询的规划任务的 ID
     * @return 如果任务完成则为 {@link CraftPlanResult}，否则为 empty
     */
    public Optional<CraftPlanResult> pollResult(@NotNull UUID taskId) {
        // A finished task is removed here, so each result can be read once; a second poll of the
        // same id returns empty, as does an id that is unknown, cancelled or already cleaned up.
        PlanningTask task = activeTasks.get(taskId);
        if (task != null && task.isDone()) {
            // getResult does not block because isDone was checked, and an exceptional completion
            // comes back as a failure result.
            CraftPlanResult result = task.getResult();
            activeTasks.remove(taskId);
            return Optional.of(result);
        }
        return Optional.empty();
    }

    /**
     * 检查规划任务是否仍在运行或待处理（未完成）。
     *
     * @param taskId 要检查的规划任务的 ID
     * @return 如果任务已注册且未完成则 true；否则为 false
     */
    public boolean isTaskRunning(@NotNull UUID taskId) {
        // Returns false both for finished tasks and for ids that are unknown or already removed,
        // so false alone does not mean a result is waiting.
        PlanningTask task = activeTasks.get(taskId);
        return task != null && !task.isDone();
    }

    /**
     * 通过 ID 取消规划任务。
     * <p>
     * 这是一个尽力而为的请求 — 正在运行的任务将根据实现尝试中断规划操作。
     *
     * @param taskId 要取消的任务的 ID
     * @return 如果任务存在并被取消则 true；如果任务未找到则 false
     */
    public boolean cancelTask(@NotNull UUID taskId) {
        // Removing the entry before cancelling means a later poll returns empty rather than a
        // result for the cancelled task.
        PlanningTask task = activeTasks.remove(taskId);
        if (task == null) {
            return false;
        }
        // This only marks the future; a running search stops when RecipePlanner next reads the
        // supplier that checks future.isCancelled().
        task.cancel();
        ModLog.debug("Cancelled planning task {}", taskId);
        return true;
    }

    /**
     * 获取所有活动规划任务（待处理和运行中）的计数。
     *
     * @return 活动任务数
     */
    public int getActiveTaskCount() {
        return activeTasks.size();
    }

    /**
     * 检查给定活动任务计数是否会使 PlanningTaskManager 队列满。
     *
     * @param activeTaskCount 待提交前的活动任务数
     * @return 如果计数等于或大于 {@link #MAX_ACTIVE_TASKS}，则为 true
     */
    static boolean wouldRejectTaskCount(int activeTaskCount) {
        // Example: 63 returns false and 64 returns true.
        return activeTaskCount >= MAX_ACTIVE_TASKS;
    }

    /**
     * 安排在保留期后清理已完成的任务。
     * <p>
     * 在短暂延迟后删除任务，以便调用方有时间轮询结果。
     *
     * @param taskId 要安排清理的任务的 ID
     */
    private void scheduleTaskCleanup(UUID taskId) {
        try {
            // Removal waits RESULT_RETENTION_SECONDS (300 s, five minutes) so the caller has time
            // to poll; removing an id that pollResult already took does nothing.
            executor.schedule(() -> activeTasks.remove(taskId), RESULT_RETENTION_SECONDS, TimeUnit.SECONDS);
        } catch (RejectedExecutionException ignored) {
            // An executor that is shutting down rejects the schedule, so the entry is removed at
            // once.
            activeTasks.remove(taskId);
        }
    }

    /**
     * 关闭规划任务管理器和后台线程。
     * <p>
     * 取消所有活动任务并停止执行器线程。
     */
    public void shutdown() {
        // Repeat calls return early and leave the executor and the log untouched.
        if (shutdown) {
            return;
        }
        // Set before cancelling so that a running search sees the flag through its supplier and
        // queued tasks exit at their first check.
        this.shutdown = true;

        // 取消所有活动任务
        activeTasks.values().forEach(PlanningTask::cancel);
        // Cleared after cancelling so that no entry survives to be polled.
        activeTasks.clear();

        // 关闭后台线程
        executor.shutdown();
        try {
            // Waits up to 5 seconds for the running plan to notice the flag before interrupting
            // the worker with shutdownNow.
            if (!executor.awaitTermination(5, TimeUnit.SECONDS)) {
                executor.shutdownNow();
            }
        } catch (InterruptedException ignored) {
            executor.shutdownNow();
            // Restores the interrupt flag consumed by awaitTermination so the caller can still see
            // it.
            Thread.currentThread().interrupt();
        }

        ModLog.info("PlanningTaskManager shutdown complete");
    }

    /**
     * 检查此 PlanningTaskManager 是否已关闭。
     *
     * @return 如果已关闭则为 true；否则为 false
     */
    public boolean isShutdown() {
        return shutdown;
    }
}
