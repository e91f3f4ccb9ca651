/*
 * Moves a craft plan's net inputs and outputs into and out of storage through FrequencyAccess.
 * reserveInputs takes out every negative net delta and returns the amounts it took, release puts
 * such a map back, and commitOutputs inserts every positive net delta. Both reserveInputs and
 * commitOutputs simulate every move first and only then execute. If an executed move falls short,
 * each undoes the work it has already done. Every result record carries a success flag, a
 * translation key, and the stacks that were short or could not be put back.
 */
package com.aldetra.crafting.execution;

import com.aldetra.crafting.recipe.CraftPlan;
import com.aldetra.model.ItemIdentity;
import com.aldetra.model.StackAmount;
import com.aldetra.util.LangKeys;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import mekanism.api.Action;

public final class ReservedInputBuffer {
    /**
     * Lets the buffer move items without tying it to one storage type. Each call returns the
     * amount that actually moved, and the two-pass checks rely on SIMULATE calls leaving storage
     * unchanged.
     */
    public interface FrequencyAccess {
        long extract(ItemIdentity stack, long amount, Action action);

        long insert(ItemIdentity stack, long amount, Action action);
    }

    /**
     * On failure, reserved is empty and missing lists the shortfalls; on success, missing is
     * empty. Both collections are copied, so later changes to the caller's map or list do not show
     * through.
     */
    public record ReserveResult(boolean success, String messageKey, List<StackAmount> missing, Map<ItemIdentity, Long> reserved) {
        static ReserveResult successResult(Map<ItemIdentity, Long> reserved) {
            return new ReserveResult(true, "", List.of(), Map.copyOf(reserved));
        }

        static ReserveResult failureResult(String messageKey, List<StackAmount> missing) {
            return new ReserveResult(false, messageKey, List.copyOf(missing), Map.of());
        }
    }

    public record CommitResult(boolean success, String messageKey, List<StackAmount> missing) {
        static CommitResult successResult() {
            return new CommitResult(true, "", List.of());
        }

        static CommitResult failureResult(String messageKey, List<StackAmount> missing) {
            return new CommitResult(false, messageKey, List.copyOf(missing));
        }
    }

    /**
     * remaining holds, for each item, the amount that could not be put back; success is true only
     * when remaining is empty.
     */
    public record ReleaseResult(boolean success, Map<ItemIdentity, Long> remaining) {
        static ReleaseResult successResult() {
            return new ReleaseResult(true, Map.of());
        }

        static ReleaseResult partialResult(Map<ItemIdentity, Long> remaining) {
            return new ReleaseResult(false, Map.copyOf(remaining));
        }
    }

    private ReservedInputBuffer() {
    }

    public static ReserveResult reserveInputs(CraftPlan plan, FrequencyAccess access) {
        // Simulate every extraction first so nothing is taken when any input is short.
        List<StackAmount> missing = new ArrayList<>();
        for (StackAmount delta : plan.netDeltas()) {
            // Zero and positive deltas are outputs or items that do not change, so only negative
            // amounts count as inputs to reserve.
            if (delta.amount() >= 0L) {
                continue;
            }
            // For example, a delta of -8 means 8 of that item must be extracted.
            long required = -delta.amount();
            long available = access.extract(delta.stack(), required, Action.SIMULATE);
            if (available != required) {
                // The shortfall is required minus available, so needing 8 with 5 available records
                // 3 missing. The max keeps the figure at 0 if more than was asked for comes back.
                missing.add(new StackAmount(delta.stack(), Math.max(0L, required - available)));
            }
        }
        if (!missing.isEmpty()) {
            return ReserveResult.failureResult(LangKeys.MISSING_MATERIALS, missing);
        }

        Map<ItemIdentity, Long> reserved = new LinkedHashMap<>();
        for (StackAmount delta : plan.netDeltas()) {
            if (delta.amount() >= 0L) {
                continue;
            }
            long required = -delta.amount();
            long extracted = access.extract(delta.stack(), required, Action.EXECUTE);
            // Storage can change between the simulate pass and the execute pass. When it does, the
            // items already in reserved are put back and only this item is reported missing.
            if (extracted != required) {
                release(access, reserved);
                return ReserveResult.failureResult(LangKeys.MISSING_MATERIALS, List.of(new StackAmount(delta.stack(), Math.max(0L, required - extracted))));
            }
            // merge adds the amounts together when the same item appears in more than one delta.
            reserved.merge(delta.stack(), extracted, Long::sum);
        }
        return ReserveResult.successResult(reserved);
    }

    public static ReleaseResult release(FrequencyAccess access, Map<ItemIdentity, Long> reserved) {
        Map<ItemIdentity, Long> remaining = new LinkedHashMap<>();
        for (Map.Entry<ItemIdentity, Long> entry : reserved.entrySet()) {
            // Each entry is inserted with EXECUTE straight away, with no simulate pass first.
            long restored = access.insert(entry.getKey(), entry.getValue(), Action.EXECUTE);
            if (restored != entry.getValue()) {
                // For example, 8 reserved and 6 restored leaves 2 for that item in remaining.
                remaining.put(entry.getKey(), Math.max(0L, entry.getValue() - restored));
            }
        }
        return remaining.isEmpty() ? ReleaseResult.successResult() : ReleaseResult.partialResult(remaining);
    }

    public static CommitResult commitOutputs(CraftPlan plan, FrequencyAccess access) {
        // Check that every output fits before inserting anything.
        for (StackAmount delta : plan.netDeltas()) {
            if (delta.amount() <= 0L) {
                continue;
            }
            // If any output would not fit in full, the commit fails with an empty missing list
            // before anything has been inserted.
            if (access.insert(delta.stack(), delta.amount(), Action.SIMULATE) != delta.amount()) {
                return CommitResult.failureResult(LangKeys.EXECUTION_FAILED, List.of());
            }
        }

        List<StackAmount> inserted = new ArrayList<>();
        for (StackAmount delta : plan.netDeltas()) {
            if (delta.amount() <= 0L) {
                continue;
            }
            long amount = delta.amount();
            long insertedAmount = access.insert(delta.stack(), amount, Action.EXECUTE);
            if (insertedAmount != amount) {
                // The part of this item that did go in is recorded before the rollback, so it is
                // taken back out along with the earlier outputs.
                if (insertedAmount > 0L) {
                    inserted.add(new StackAmount(delta.stack(), insertedAmount));
                }
                rollbackOutputs(access, inserted);
                return CommitResult.failureResult(LangKeys.EXECUTION_FAILED, List.of());
            }
            inserted.add(delta);
        }
        return CommitResult.successResult();
    }

    /**
     * Takes each recorded output back out of storage with EXECUTE, in the order the outputs were
     * inserted.
     */
    private static void rollbackOutputs(FrequencyAccess access, List<StackAmount> inserted) {
        for (StackAmount delta : inserted) {
            access.extract(delta.stack(), delta.amount(), Action.EXECUTE);
        }
    }
}
