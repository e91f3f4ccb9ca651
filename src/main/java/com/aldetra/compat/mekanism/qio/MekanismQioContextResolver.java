/*
 * Turns what a server player has open or is holding into a QioMenuContext that names a QIO
 * frequency, and turns a stored FrequencyTarget back into a live QioFrequencyBridge. The context
 * lookups test the type of the f_36096_ container or of the stack's item, pull out a QIOFrequency,
 * and label the result with a source string that records which path matched. The lookup by target
 * asks Mekanism's public QIO manager, or the owner's private one, for the frequency by name. No
 * method returns null: when nothing matches, each returns Optional.empty().
 */
package com.aldetra.compat.mekanism.qio;

import com.aldetra.model.FrequencyTarget;

import java.util.Optional;

import mekanism.common.content.qio.QIOFrequency;
import mekanism.common.inventory.container.item.PortableQIODashboardContainer;
import mekanism.common.inventory.container.tile.QIODashboardContainer;
import mekanism.common.lib.frequency.Frequency;
import mekanism.common.lib.frequency.FrequencyType;
import mekanism.common.lib.frequency.IFrequencyItem;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

public final class MekanismQioContextResolver {
    private MekanismQioContextResolver() {
    }

    public static Optional<QioMenuContext> resolveCurrentContext(ServerPlayer player) {
        // Only the fixed and portable dashboard container types are recognised, and any other
        // f_36096_ falls through to an empty result.
        if (player.f_36096_ instanceof QIODashboardContainer dashboardContainer) {
            QIOFrequency frequency = dashboardContainer.getTileEntity().getQIOFrequency();
            // A dashboard block with no frequency set gives an empty result rather than a context
            // that holds a null target.
            if (frequency != null) {
                return Optional.of(new QioMenuContext(FrequencyTarget.of(frequency), "dashboard"));
            }
        } else if (player.f_36096_ instanceof PortableQIODashboardContainer portableContainer) {
            ItemStack stack = portableContainer.getStack();
            if (stack.m_41720_() instanceof IFrequencyItem frequencyItem) {
                Frequency frequency = frequencyItem.getFrequency(stack);
                // The item may hold a frequency of another type or none at all, so this instanceof
                // both filters the type and rejects null.
                if (frequency instanceof QIOFrequency qioFrequency) {
                    return Optional.of(new QioMenuContext(FrequencyTarget.of(qioFrequency), "portable_dashboard"));
                }
            }
        }
        return Optional.empty();
    }

    public static Optional<QioMenuContext> resolvePortableDashboardContext(ServerPlayer player, InteractionHand hand) {
        // Passes on the stack from m_21120_(hand), so a match is labelled portable_dashboard_item
        // rather than the portable_dashboard label that resolveCurrentContext uses.
        return resolvePortableDashboardContext(player.m_21120_(hand));
    }

    public static Optional<QioMenuContext> resolvePortableDashboardContext(ItemStack stack) {
        if (stack.m_41720_() instanceof IFrequencyItem frequencyItem) {
            Frequency frequency = frequencyItem.getFrequency(stack);
            if (frequency instanceof QIOFrequency qioFrequency) {
                return Optional.of(new QioMenuContext(FrequencyTarget.of(qioFrequency), "portable_dashboard_item"));
            }
        }
        return Optional.empty();
    }

    public static Optional<QioFrequencyBridge> resolveFrequency(MinecraftServer server, FrequencyTarget target) {
        QIOFrequency frequency = null;
        if (target.isPublic()) {
            frequency = FrequencyType.QIO.getManagerWrapper().getPublicManager().getFrequency(target.name());
        } else if (target.owner() != null) {
            frequency = FrequencyType.QIO.getManagerWrapper().getPrivateManager(target.owner()).getFrequency(target.name());
        }
        return frequency == null ? Optional.empty() : Optional.of(new QioFrequencyBridge(target, frequency));
    }
}
