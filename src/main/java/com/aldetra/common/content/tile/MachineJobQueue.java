/*
 * Stateless helpers that treat a list of auto-craft jobs as an ordered queue, where list position
 * decides what counts as earlier. None of them changes the list or the jobs. The methods that take
 * a job id stop at that job, so they see only the jobs ahead of it.
 */
package com.aldetra.common.content.tile;

import com.aldetra.crafting.job.AutoCraftJob;
import com.aldetra.crafting.job.JobState;
import com.aldetra.model.ItemIdentity;
import com.aldetra.model.StackAmount;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.jetbrains.annotations.Nullable;

final class MachineJobQueue {

    private MachineJobQueue() {
    }

    /**
     * Returns the non-terminal jobs ahead of the active job, in list order. With no active id or
     * an empty list the result is empty, and if the id is absent every non-terminal job is
     * returned.
     */
    static List<AutoCraftJob> queuedJobsBefore(List<AutoCraftJob> jobs, @Nullable UUID activeJobId) {
        if (activeJobId == null || jobs.isEmpty()) {
            return List.of();
        }
        List<AutoCraftJob> reservations = new ArrayList<>();
        for (AutoCraftJob job : jobs) {
            if (job.jobId().equals(activeJobId)) {
                break;
            }
            if (!job.state().isTerminal()) {
                reservations.add(job);
            }
        }
        return List.copyOf(reservations);
    }

    static boolean containsNonTerminalRequest(List<AutoCraftJob> jobs, ItemIdentity target, long amount) {
        for (AutoCraftJob job : jobs) {
            // Both the target and the exact amount must match, so a request for 64 does not match
            // a pending job for 32.
            if (!job.state().isTerminal() && job.targetItem().equals(target) && job.requestedAmount() == amount) {
                return true;
            }
        }
        return false;
    }

    static List<StackAmount> collectVisibleMissingStacks(List<AutoCraftJob> jobs) {
        Map<String, StackAmount> representatives = new LinkedHashMap<>();
        Map<String, Long> consolidated = new LinkedHashMap<>();
        for (AutoCraftJob job : jobs) {
            if (job.missingStacks().isEmpty()) {
                continue;
            }
            for (StackAmount missing : job.missingStacks()) {
                String key = missing.dedupeKey();
                representatives.putIfAbsent(key, missing);
                // Amounts under one dedupe key are summed, while the first stack seen supplies the
                // stack and display name; missing 3 and then 5 under one key gives a single entry
                // of 8, placed where the key first appeared.
                consolidated.merge(key, missing.amount(), Long::sum);
            }
        }
        List<StackAmount> visible = new ArrayList<>(consolidated.size());
        for (Map.Entry<String, Long> entry : consolidated.entrySet()) {
            StackAmount representative = representatives.get(entry.getKey());
            visible.add(new StackAmount(representative.stack(), entry.getValue(), representative.displayName()));
        }
        return List.copyOf(visible);
    }

    static boolean hasEarlierNonTerminalInRoot(List<AutoCraftJob> jobs, UUID rootJobId, UUID jobId) {
        for (AutoCraftJob job : jobs) {
            if (job.jobId().equals(jobId)) {
                return false;
            }
            // The scan stops at the queried job before checking it, so the job never counts
            // against itself.
            if (!job.state().isTerminal() && job.rootJobId().equals(rootJobId)) {
                return true;
            }
        }
        return false;
    }

    static boolean hasEarlierPreflightWorkInRoot(List<AutoCraftJob> jobs, UUID rootJobId, UUID jobId) {
        for (AutoCraftJob job : jobs) {
            if (job.jobId().equals(jobId)) {
                return false;
            }
            if (!job.rootJobId().equals(rootJobId)) {
                continue;
            }
            // Only these three states count here; a job of the same root in any other state is
            // passed over.
            if (job.state() == JobState.QUEUED
                || job.state() == JobState.BLOCKED
                || job.state() == JobState.RUNNING) {
                return true;
            }
        }
        return false;
    }
}
