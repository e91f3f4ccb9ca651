// Stand-in for Minecraft's ServerGamePacketListenerImpl: the player's connection.
package net.minecraft.server.network;

import net.minecraft.network.Connection;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    public final Connection f_9742_;
    /**
     * The player is dropped here, while the game's listener keeps it.
     */
    public ServerGamePacketListenerImpl(Connection connection, ServerPlayer player) {
        this.f_9742_ = connection;
    }
}
