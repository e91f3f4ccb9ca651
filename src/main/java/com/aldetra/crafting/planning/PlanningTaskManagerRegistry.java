package com.aldetra.crafting.planning;

import com.aldetra.util.ModLog;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;

import org.jetbrains.annotations.NotNull;

/**
 * 按世界级别注册异步规划任务管理器
 * <p>
 * 每个世界级别都有其自己的规划任务管理器，允许多个自动合成操作
 * 在不同维度中并行规划而不相互阻塞。
 * <p>
 * 此注册表负责创建、移除和关闭各级别的任务管理器。
 *
 * @see PlanningTaskManager
 */
public class PlanningTaskManagerRegistry {

    /**
     * volatile is required for the double-checked lock below, so no thread sees a partly built
     * instance.
     */
    private static volatile PlanningTaskManagerRegistry instance;

    /** level resource-location key 到 PlanningTaskManager 的映射 */
    private final Map<String, PlanningTaskManager> managersByLevel = new HashMap<>();

    /**
     * 私有构造函数 — 使用 {@link #getInstance()} 代替。
     */
    private PlanningTaskManagerRegistry() {
    }

    /**
     * 获取 PlanningTaskManagerRegistry 单例（线程安全）。
     *
     * @return 单例实例
     */
    public static PlanningTaskManagerRegistry getInstance() {
        if (instance == null) {
            synchronized (PlanningTaskManagerRegistry.class) {
                if (instance == null) {
                    instance = new PlanningTaskManagerRegistry();
                }
            }
        }
        return instance;
    }

    /**
     * 获取或创建给定级别的 PlanningTaskManager。
     * <p>
     * 如果此级别还没有管理器，则创建一个新的。管理器对级别是唯一的。
     *
     * @param level 级别
     * @return 此级别的 PlanningTaskManager
     */
    public synchronized PlanningTaskManager getManagerForLevel(@NotNull ServerLevel level) {
        // The key is the dimension's resource location string, the same form removeLevelManager
        // takes.
        String levelKey = level.m_46472_().m_135782_().toString();
        // The manager is created under the lock, so each level key gets exactly one manager and
        // one planner thread.
        return managersByLevel.computeIfAbsent(levelKey, key -> {
            PlanningTaskManager manager = new PlanningTaskManager(level);
            ModLog.info("Created PlanningTaskManager for level {}", key);
            return manager;
        });
    }

    /**
     * 关闭所有层的规划任务管理器并清除注册表。
     * <p>
     * 各管理器的活动任务会被取消。
     */
    public synchronized void shutdown() {
        // Managers are shut down one after another, and each may block up to 5 s.
        managersByLevel.values().forEach(PlanningTaskManager::shutdown);
        managersByLevel.clear();
        ModLog.info("PlanningTaskManagerRegistry shutdown complete");
    }

    /**
     * 删除（并关闭）特定级别的 PlanningTaskManager。
     * <p>
     * 取消任何剩余的活动任务。
     *
     * @param levelKey 要删除的级别的 resource-location 密钥（例如 "minecraft:overworld"）
     */
    public synchronized void removeLevelManager(@NotNull String levelKey) {
        // Removal comes before shutdown, so a later getManagerForLevel for this key builds a fresh
        // manager.
        PlanningTaskManager manager = managersByLevel.remove(levelKey);
        if (manager != null) {
            manager.shutdown();
            ModLog.debug("Removed PlanningTaskManager for level {}", levelKey);
        }
    }

    /**
     * 获取所有层的活动任务管理器计数。
     *
     * @return 管理器数
     */
    public synchronized int getActiveManagerCount() {
        return managersByLevel.size();
    }
}
