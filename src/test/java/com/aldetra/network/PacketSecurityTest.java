/*
 * Checks PacketSecurity: screen polling that fills MachineClientState, resolving a machine only
 * for a player who has access and is within reach, and request rate limiting per player and kind.
 */
package com.aldetra.network;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.aldetra.TestWorld;
import com.aldetra.client.MachineClientState;
import com.aldetra.common.content.tile.AldeTraBlockEntity;

import java.util.UUID;

import mekanism.api.security.SecurityMode;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class PacketSecurityTest {
    @Test
    void screenPollingFillsTheClientState() {
        try (TestWorld world = new TestWorld()) {
            world.boundMachine(world.qio());
            world.openScreen();
            // After the screen is opened, the client state must show the bound frequency's name,
            // Storage.
            assertTrue(MachineClientState.get(world.pos).frequencyName().equals("Storage"));
        }
    }

    @Test
    void machinesOutOfReachOrWithoutAccessAreNotResolved() {
        try (TestWorld world = new TestWorld()) {
            AldeTraBlockEntity machine = world.boundMachine(world.ownedQio(world.player, SecurityMode.PRIVATE, 64));
            assertSame(machine, PacketSecurity.resolveNearbyMachine(world.player, world.pos));
            // A second player without access to the owner's private frequency gets null for the
            // same position.
            ServerPlayer stranger = world.join();
            assertNull(PacketSecurity.resolveNearbyMachine(stranger, world.pos));
            // Moving the owner to (20, 64, 0) takes them out of reach, so even the owner gets
            // null.
            world.player.m_6034_(20D, 64D, 0D);
            assertNull(PacketSecurity.resolveNearbyMachine(world.player, world.pos));
        }
    }

    @Test
    void requestsAreRateLimitedPerPlayerAndKind() {
        UUID player = UUID.randomUUID();
        // A call at 100 passes and the same kind at 101 with 2L is refused, but the other kind
        // passes at 101, the first kind passes again at 102, and another player is unaffected.
        assertTrue(PacketSecurity.allow(player, 100L, 2L, true));
        assertFalse(PacketSecurity.allow(player, 101L, 2L, true));
        assertTrue(PacketSecurity.allow(player, 101L, 1L, false));
        assertTrue(PacketSecurity.allow(player, 102L, 2L, true));
        assertTrue(PacketSecurity.allow(UUID.randomUUID(), 102L, 2L, true));
    }
}
