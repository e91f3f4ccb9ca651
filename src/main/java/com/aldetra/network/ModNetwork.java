/*
 * Creates the mod's single Forge `SimpleChannel` and registers eight packet types on it: six sent
 * from client to server and two from server to client, each with its encode, decode and handle
 * functions. Message ids come from a counter that increases with each registration, so each
 * packet's id depends on the order of calls in `init`. Client and server must register in the same
 * order for their ids to agree.
 */
package com.aldetra.network;

import com.aldetra.network.packet.C2SCancelMachineJobPacket;
import com.aldetra.network.packet.C2SClearMachineJobsPacket;
import com.aldetra.network.packet.C2SClearMachineMissingPacket;
import com.aldetra.network.packet.C2SRequestMachineSnapshotPacket;
import com.aldetra.network.packet.C2SResumeMachineJobPacket;
import com.aldetra.network.packet.C2SStartMachineCraftPacket;
import com.aldetra.network.packet.S2CJobNotificationPacket;
import com.aldetra.network.packet.S2CMachineSnapshotPacket;

import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

public final class ModNetwork {
    /**
     * Both acceptance checks require an exact match with this string, so a peer with any other
     * version string is refused.
     */
    private static final String PROTOCOL_VERSION = "3";
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            ResourceLocation.fromNamespaceAndPath("aldetra", "main"),
            () -> PROTOCOL_VERSION,
            version -> PROTOCOL_VERSION.equals(version),
            version -> PROTOCOL_VERSION.equals(version)
    );

    /**
     * Message ids are handed out from this counter, starting at zero.
     */
    private static int nextId;

    private ModNetwork() {
    }

    public static void init() {
        // The request-snapshot packet gets id 0, and the following client-to-server packets get
        // ids 1 to 5 in the order listed.
        register(C2SRequestMachineSnapshotPacket.class, C2SRequestMachineSnapshotPacket::encode, C2SRequestMachineSnapshotPacket::decode, C2SRequestMachineSnapshotPacket::handle);
        register(C2SStartMachineCraftPacket.class, C2SStartMachineCraftPacket::encode, C2SStartMachineCraftPacket::decode, C2SStartMachineCraftPacket::handle);
        register(C2SCancelMachineJobPacket.class, C2SCancelMachineJobPacket::encode, C2SCancelMachineJobPacket::decode, C2SCancelMachineJobPacket::handle);
        register(C2SClearMachineJobsPacket.class, C2SClearMachineJobsPacket::encode, C2SClearMachineJobsPacket::decode, C2SClearMachineJobsPacket::handle);
        register(C2SClearMachineMissingPacket.class, C2SClearMachineMissingPacket::encode, C2SClearMachineMissingPacket::decode, C2SClearMachineMissingPacket::handle);
        register(C2SResumeMachineJobPacket.class, C2SResumeMachineJobPacket::encode, C2SResumeMachineJobPacket::decode, C2SResumeMachineJobPacket::handle);

        // The server-to-client packets come after them and get ids 6 and 7.
        register(S2CMachineSnapshotPacket.class, S2CMachineSnapshotPacket::encode, S2CMachineSnapshotPacket::decode, S2CMachineSnapshotPacket::handle);
        register(S2CJobNotificationPacket.class, S2CJobNotificationPacket::encode, S2CJobNotificationPacket::decode, S2CJobNotificationPacket::handle);
    }

    private static <T> void register(Class<T> type,
                                     BiConsumer<T, FriendlyByteBuf> encoder,
                                     Function<FriendlyByteBuf, T> decoder,
                                     BiConsumer<T, Supplier<NetworkEvent.Context>> handler) {
        // The post-increment gives the current value to this packet and advances the counter for
        // the next one.
        CHANNEL.registerMessage(nextId++, type, encoder, decoder, handler);
    }
}
