/*
 * Decides whether a player may use a QIO frequency, judged either from the live frequency's owner
 * and security mode or from a stored FrequencyTarget alone.
 */
package com.aldetra.compat.mekanism.qio;

import com.aldetra.model.FrequencyTarget;

import java.util.UUID;

import mekanism.common.content.qio.QIOFrequency;
import mekanism.common.lib.frequency.FrequencyType;
import mekanism.common.lib.security.SecurityFrequency;

import net.minecraft.server.level.ServerPlayer;

public final class QioSecurity {
    private QioSecurity() {
    }

    public static boolean canPlayerUseFrequency(ServerPlayer player, QIOFrequency frequency) {
        UUID owner = frequency.getOwner();
        // A frequency with no owner, or one owned by this player, is allowed before the security
        // mode is looked at.
        if (owner == null || owner.equals(player.m_20148_())) {
            return true;
        }
        return switch (frequency.getSecurity()) {
            case PUBLIC -> true;
            // Trust is read from the owner's security frequency, found in the public manager by
            // the owner's UUID; if there is none, the player is refused.
            case TRUSTED -> isTrustedBy(owner, player.m_20148_());
            case PRIVATE -> false;
        };
    }

    /**
     * Only the target itself is checked here, so any non-public target owned by another player is
     * refused, whatever security mode the live frequency has.
     */
    public static boolean canPlayerUseTarget(ServerPlayer player, FrequencyTarget target) {
        if (target.isPublic()) {
            return true;
        }
        UUID owner = target.owner();
        return owner == null || owner.equals(player.m_20148_());
    }

    private static boolean isTrustedBy(UUID owner, UUID player) {
        SecurityFrequency security = FrequencyType.SECURITY.getManagerWrapper().getPublicManager().getFrequency(owner);
        return security != null && security.getTrustedUUIDs().contains(player);
    }
}
