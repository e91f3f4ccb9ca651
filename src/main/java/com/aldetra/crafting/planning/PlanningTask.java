package com.aldetra.crafting.planning;

import com.aldetra.crafting.recipe.CraftPlanResult;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

/**
 * 异步规划任务表示和状态追踪
 * <p>
 * 封装一个异步规划操作的状态，包括：
 * <ul>
 * <li>待处理 — 任务已在后台线程上排队但尚未开始</li>
 * <li>运行中 — 任务正在执行规划</li>
 * <li>完成 — 任务成功完成</li>
 * <li>取消 — 任务已取消</li>
 * </ul>
 * <p>
 * 该类使用存储在 {@link PlanningTaskManager} 中的 {@link CompletableFuture} 管理状态。
 *
 * @param taskId 此规划任务的唯一标识符
 * @param jobId 拥有此任务的 AutoCraftJob ID
 * @param future 最终 CraftPlanResult 的 {@link CompletableFuture}；如果规划成功则解析，异常时异常完成
 */
public record PlanningTask(UUID taskId, UUID jobId, CompletableFuture<CraftPlanResult> future) {

    /**
     * 检查规划任务是否已完成（成功或其他方式）。
     *
     * @return 如果规划完成则 true（成功或失败）；如果仍在待处理或运行中则 false
     */
    public boolean isDone() {
        return future.isDone();
    }

    /**
     * 获取任务的最终结果，如果尚未完成则返回 null。
     * <p>
     * 如果规划成功，返回一个具有 {@code .success() == true} 的 {@link CraftPlanResult}；
     * 如果规划失败，返回一个具有 {@code .success() == false} 错误密钥的 {@link CraftPlanResult}；
     * 如果异步操作抛出异常，返回错误结果。
     *
     * @return {@link CraftPlanResult}，如果规划尚未完成则为 null
     */
    public CraftPlanResult getResult() {
        if (!future.isDone()) {
            return null;
        }

        try {
            // A cancelled future also counts as done, so a cancelled task reaches here and its
            // CancellationException is caught below. A cancelled task therefore yields the failure
            // key, never null.
            return future.get(); // 不阻塞，因为 future 已完成
        } catch (Exception e) {
            // 异步操作抛出异常；转换为失败结果
            return CraftPlanResult.failure(
                    "aldetra.message.planning_task_exception",
                    List.of()
            );
        }
    }

    /**
     * 检查此任务是否已被取消。
     *
     * @return 如果任务已取消则 true；否则 false
     */
    public boolean isCancelled() {
        return future.isCancelled();
    }

    /**
     * 取消此规划任务。
     * <p>
     * 这是一个尽力而为的取消 — 底层规划操作应定期检查取消信号，并在检测到时停止。
     * 已启动执行但尚未完成的任务将尝试尽快停止。
     */
    public void cancel() {
        // For a CompletableFuture the interrupt flag has no effect. The worker stops only when it
        // polls isCancelled() through the cancellation signal passed to the planner.
        future.cancel(true); // 将 future 标记为已取消
    }
}
