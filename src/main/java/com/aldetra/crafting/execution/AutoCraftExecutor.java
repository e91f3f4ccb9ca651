/*
 * Applies a crafting plan's net item changes to a QIO frequency as one all-or-nothing step.
 * execute first simulates every removal and every addition, then removes all consumed items before
 * adding any produced ones, recording each completed amount in two lists. On a short count or an
 * exception, rollback uses those lists to take back what was added and put back what was removed.
 * Callers receive an ExecutionResult holding a success flag, a language key and any shortfall.
 */
package com.aldetra.crafting.execution;

import com.aldetra.compat.mekanism.qio.QioFrequencyBridge;
import com.aldetra.crafting.recipe.CraftPlan;
import com.aldetra.model.StackAmount;
import com.aldetra.util.LangKeys;
import com.aldetra.util.ModLog;

import java.util.ArrayList;
import java.util.List;

import mekanism.api.Action;

import net.minecraft.server.level.ServerLevel;

public final class AutoCraftExecutor {
    /**
     * Only static methods, so no instances are created.
     */
    private AutoCraftExecutor() {
    }

    /**
     * Net deltas with a negative amount are consumed, positive ones are produced, and zero entries
     * are skipped by every loop. Because every extraction finishes before the first insertion, an
     * extraction failure only ever has removed inputs to restore.
     */
    public static ExecutionResult execute(ServerLevel level, QioFrequencyBridge qioBridge, CraftPlan plan) {
        // Declared outside the try so the catch block can roll back whatever was already moved.
        List<StackAmount> extracted = new ArrayList<>();
        List<StackAmount> inserted = new ArrayList<>();
        try {
            List<StackAmount> missing = validateAvailableMaterials(qioBridge, plan);
            if (!missing.isEmpty()) {
                // No EXECUTE call has happened yet, so nothing needs undoing here.
                return ExecutionResult.failureResult(LangKeys.MISSING_MATERIALS, missing);
            }
            // Make sure every output fits before anything is moved.
            for (StackAmount entry : plan.netDeltas()) {
                if (entry.amount() <= 0L) {
                    continue;
                }
                // A single-item template identifies the item type while the long count carries the
                // quantity; for a delta of +64, a simulated result of 60 fails the whole job.
                long simulatedInsert = qioBridge.insert(entry.stack().toStack(1), entry.amount(), Action.SIMULATE);
                if (simulatedInsert != entry.amount()) {
                    ModLog.warn("QIO execution preflight insert-capacity check failed for {} x{}.", entry.stack().itemId(), entry.amount());
                    return ExecutionResult.failureResult(LangKeys.EXECUTION_FAILED, List.of());
                }
            }
            for (StackAmount entry : plan.netDeltas()) {
                if (entry.amount() >= 0L) {
                    continue;
                }
                // A delta of -8 means 8 items must be pulled.
                long required = -entry.amount();
                long pulled = qioBridge.extract(entry.stack().toStack(1), required, Action.EXECUTE);
                // For example, required 8 and pulled 5: the 5 are recorded for restoring and the
                // shortfall is reported as 3.
                if (pulled != required) {
                    // Partially extracted items have to be restored as well.
                    if (pulled > 0L) {
                        extracted.add(new StackAmount(entry.stack(), pulled));
                    }
                    boolean rollbackOk = rollback(qioBridge, extracted, inserted);
                    ModLog.warn(
                            "QIO execution extract failed for {}. Required={}, extracted={}, rollbackOk={}",
                            entry.stack().itemId(),
                            required,
                            pulled,
                            rollbackOk
                    );
                    // Math.max keeps the reported shortfall from going negative if more came out
                    // than was asked for.
                    return ExecutionResult.failureResult(LangKeys.MISSING_MATERIALS, List.of(new StackAmount(entry.stack(), Math.max(0L, required - pulled))));
                }
                extracted.add(new StackAmount(entry.stack(), pulled));
            }
            for (StackAmount entry : plan.netDeltas()) {
                if (entry.amount() <= 0L) {
                    continue;
                }
                long queued = qioBridge.insert(entry.stack().toStack(1), entry.amount(), Action.EXECUTE);
                // Both lists are passed to rollback, so the outputs inserted so far are removed
                // and all extracted inputs are restored.
                if (queued != entry.amount()) {
                    // Partially inserted items have to be removed as well.
                    if (queued > 0L) {
                        inserted.add(new StackAmount(entry.stack(), queued));
                    }
                    boolean rollbackOk = rollback(qioBridge, extracted, inserted);
                    ModLog.warn(
                            "QIO execution insert failed for {}. Required={}, inserted={}, rollbackOk={}",
                            entry.stack().itemId(),
                            entry.amount(),
                            queued,
                            rollbackOk
                    );
                    return ExecutionResult.failureResult(LangKeys.EXECUTION_FAILED, List.of());
                }
                // The full amount went in, so the entry itself is recorded for a possible
                // rollback.
                inserted.add(entry);
            }
            return ExecutionResult.successResult();
        } catch (Exception exception) {
            ModLog.error("Atomic QIO execution failed unexpectedly.", exception);
            boolean rollbackOk = rollback(qioBridge, extracted, inserted);
            if (!rollbackOk) {
                ModLog.error("Rollback was incomplete after unexpected execution failure.");
            }
            return ExecutionResult.failureResult(LangKeys.EXECUTION_FAILED, List.of());
        }
    }

    /**
     * Checks every consumed item rather than stopping at the first gap, so the player sees the
     * full list of what is short.
     */
    private static List<StackAmount> validateAvailableMaterials(QioFrequencyBridge qioBridge, CraftPlan plan) {
        List<StackAmount> missing = new ArrayList<>();
        for (StackAmount delta : plan.netDeltas()) {
            if (delta.amount() >= 0L) {
                continue;
            }
            long required = -delta.amount();
            long simulated = qioBridge.extract(delta.stack().toStack(1), required, Action.SIMULATE);
            if (simulated != required) {
                missing.add(new StackAmount(delta.stack(), Math.max(0L, required - simulated)));
            }
        }
        return missing;
    }

    /**
     * Removes inserted outputs first, which frees storage that restoring the inputs may need, then
     * restores extracted inputs. A failed entry is logged and the loop keeps going so as much as
     * possible is undone; the result is false if any count came back different.
     */
    private static boolean rollback(QioFrequencyBridge qioBridge, List<StackAmount> extracted, List<StackAmount> inserted) {
        boolean success = true;
        if (!inserted.isEmpty() || !extracted.isEmpty()) {
            ModLog.warn(
                    "Starting QIO rollback. insertedDeltas={}, extractedDeltas={}",
                    inserted.size(),
                    extracted.size()
            );
        }
        for (StackAmount entry : inserted) {
            long removed = qioBridge.extract(entry.stack().toStack(1), entry.amount(), Action.EXECUTE);
            if (removed != entry.amount()) {
                success = false;
                ModLog.error(
                        "Rollback could not remove inserted delta for {}. Expected={}, removed={}",
                        entry.stack().itemId(),
                        entry.amount(),
                        removed
                );
            } else {
                ModLog.debug("Rollback removed inserted delta for {} x{}", entry.stack().itemId(), entry.amount());
            }
        }
        for (StackAmount entry : extracted) {
            long restored = qioBridge.insert(entry.stack().toStack(1), entry.amount(), Action.EXECUTE);
            if (restored != entry.amount()) {
                success = false;
                ModLog.error(
                        "Rollback could not restore extracted delta for {}. Expected={}, restored={}",
                        entry.stack().itemId(),
                        entry.amount(),
                        restored
                );
            } else {
                ModLog.debug("Rollback restored extracted delta for {} x{}", entry.stack().itemId(), entry.amount());
            }
        }
        // Logs completion only when there was actually something to undo.
        if (success && (!inserted.isEmpty() || !extracted.isEmpty())) {
            ModLog.info("QIO rollback completed successfully.");
        }
        return success;
    }

    /**
     * missing is empty on success and on failures that are not caused by a shortage.
     */
    public record ExecutionResult(boolean success, String messageKey, List<StackAmount> missing) {
        private static ExecutionResult successResult() {
            return new ExecutionResult(true, LangKeys.JOB_COMPLETED, List.of());
        }

        private static ExecutionResult failureResult(String messageKey, List<StackAmount> missing) {
            // A null key falls back to the generic failure key, and List.copyOf stores an
            // unmodifiable copy, throwing if the list or any element is null.
            return new ExecutionResult(false, messageKey == null ? LangKeys.EXECUTION_FAILED : messageKey, List.copyOf(missing));
        }
    }
}
