// Stand-in for Forge's NetworkEvent: the handler's context; work runs at once.
package net.minecraftforge.network;

import java.util.concurrent.CompletableFuture;

import net.minecraft.server.level.ServerPlayer;

public class NetworkEvent {
    private NetworkEvent() {
    }

    public static class Context {
        private final ServerPlayer sender;

        /** The sender is the player for messages to the server, null for messages to the client. */
        public Context(ServerPlayer sender) {
            this.sender = sender;
        }

        public CompletableFuture<Void> enqueueWork(Runnable work) {
            work.run();
            return CompletableFuture.completedFuture(null);
        }

        public ServerPlayer getSender() {
            return sender;
        }

        /** Every message here is handled at once. */
        public void setPacketHandled(boolean packetHandled) {
        }
    }
}
