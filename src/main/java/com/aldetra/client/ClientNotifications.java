/*
 * Turns a finished job report into a toast. The state is filtered to the four end states, and the
 * title key, sound and duration are chosen per state. The body is built from the target, an
 * optional detail key and the first missing material. It is then word-wrapped to the fixed toast
 * width and handed to the game's toast component.
 */
package com.aldetra.client;

import net.minecraft.network.chat.Component;

/**
 * Shows toasts for finished auto-crafting jobs.
 */
public final class ClientNotifications {

    private ClientNotifications() {
    }

    /**
     * For any state other than the four end states, the method returns without showing anything.
     */
    public static void showJobFinishedToast(
            net.minecraft.world.item.ItemStack target,
            long amount,
            com.aldetra.crafting.job.JobState state,
            String detailMessageKey,
            java.util.List<com.aldetra.model.StackAmount> missing) {
        if (state != com.aldetra.crafting.job.JobState.COMPLETED
                && state != com.aldetra.crafting.job.JobState.FAILED
                && state != com.aldetra.crafting.job.JobState.BLOCKED
                && state != com.aldetra.crafting.job.JobState.CANCELLED) {
            return;
        }

        net.minecraft.client.Minecraft minecraft = net.minecraft.client.Minecraft.m_91087_();
        // With no toast component yet there is nowhere to show the toast, so the call is dropped
        // silently.
        if (minecraft.m_91300_() == null) {
            return;
        }

        Component title = Component.m_237115_(titleKey(state));
        java.util.List<net.minecraft.util.FormattedCharSequence> body = buildBody(
                minecraft, target, amount, detailMessageKey, missing);
        minecraft.m_91300_().m_94922_(new MachineJobToast(
                title, body, MachineJobToast.durationFor(state), MachineJobToast.soundFor(state)));
    }

    private static java.util.List<net.minecraft.util.FormattedCharSequence> buildBody(
            net.minecraft.client.Minecraft minecraft,
            net.minecraft.world.item.ItemStack target,
            long amount,
            String detailMessageKey,
            java.util.List<com.aldetra.model.StackAmount> missing) {
        java.util.List<Component> rawLines = new java.util.ArrayList<>();
        // The first line always names the target with its count, so an amount of 64 gives "Name
        // x64". A null or blank detail key, or a null or empty missing list, just leaves its line
        // out.
        rawLines.add(Component.m_237113_(target.m_41786_().getString() + " x" + amount));
        if (detailMessageKey != null && !detailMessageKey.isBlank()) {
            rawLines.add(Component.m_237115_(detailMessageKey));
        }
        if (missing != null && !missing.isEmpty()) {
            // Only the first missing material is shown, however many are listed.
            com.aldetra.model.StackAmount first = missing.get(0);
            rawLines.add(Component.m_237110_(
                    "aldetra.toast.missing_material",
                    first.displayNameOrFallback(),
                    first.amount()));
        }

        // The wrap width leaves 34 pixels of the 240-pixel toast free, so text breaks at 206
        // pixels. One raw line can become several wrapped lines, and each one adds 12 pixels to
        // the toast height.
        int maxWidth = MachineJobToast.DEFAULT_WIDTH - 34;
        java.util.List<net.minecraft.util.FormattedCharSequence> wrapped = new java.util.ArrayList<>();
        for (Component line : rawLines) {
            wrapped.addAll(minecraft.f_91062_.m_92923_(line, maxWidth));
        }
        return wrapped;
    }

    /**
     * Any other state falls back to a generic update key.
     */
    private static String titleKey(com.aldetra.crafting.job.JobState state) {
        return switch (state) {
            case COMPLETED -> "aldetra.toast.job_completed";
            case FAILED -> "aldetra.toast.job_failed";
            case BLOCKED -> "aldetra.toast.job_blocked";
            case CANCELLED -> "aldetra.toast.job_cancelled";
            default -> "aldetra.toast.job_update";
        };
    }
}
