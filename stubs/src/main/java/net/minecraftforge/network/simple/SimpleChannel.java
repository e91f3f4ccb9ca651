// Stand-in for Forge's SimpleChannel: each message is encoded to bytes with its id, decoded on the
// other side of this one JVM and handed to its handler. Messages to the server come from the
// client's player; messages to a client reach the client only when it is that player's.
package net.minecraftforge.network.simple;

import io.netty.buffer.Unpooled;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.Connection;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;

/**
 * Each message is written with its registered index and read back inside this JVM, and its handler
 * runs at once on the calling thread, unlike Forge, which sends the bytes over the connection and
 * calls handlers on the network thread. sendTo drops any message that is not client-bound or whose
 * connection player is not the local client's.
 */
public class SimpleChannel {
    private final ResourceLocation name;
    private final Map<Class<?>, Codec<?>> byType = new HashMap<>();
    private final Map<Integer, Codec<?>> byIndex = new HashMap<>();

    public SimpleChannel(ResourceLocation name) {
        this.name = name;
    }

    private record Codec<M>(int index, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
                            BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
    }

    public <M> void registerMessage(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
                                    Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
        if (byIndex.containsKey(index) || byType.containsKey(type)) {
            throw new IllegalArgumentException("Message " + type + " or index " + index + " registered twice on " + name);
        }
        Codec<M> codec = new Codec<>(index, encoder, decoder, handler);
        byType.put(type, codec);
        byIndex.put(index, codec);
    }

    public <M> void sendToServer(M message) {
        Minecraft client = Minecraft.m_91087_();
        if (client.f_91074_ == null || client.m_91092_() == null) {
            throw new IllegalStateException("No client connected to a server");
        }
        ServerPlayer sender = client.m_91092_().m_6846_().m_11259_(client.f_91074_.m_20148_());
        deliver(encode(message), new NetworkEvent.Context(sender));
    }

    public <M> void sendTo(M message, Connection connection, NetworkDirection direction) {
        FriendlyByteBuf bytes = encode(message);
        Minecraft client = Minecraft.m_91087_();
        if (direction == NetworkDirection.PLAY_TO_CLIENT && client.f_91074_ != null
                && client.f_91074_.m_20148_().equals(connection.playerId())) {
            deliver(bytes, new NetworkEvent.Context(null));
        }
    }

    @SuppressWarnings("unchecked")
    private <M> FriendlyByteBuf encode(M message) {
        Codec<M> codec = (Codec<M>) byType.get(message.getClass());
        if (codec == null) {
            throw new IllegalArgumentException("Unregistered message " + message.getClass() + " on " + name);
        }
        FriendlyByteBuf buffer = new FriendlyByteBuf(Unpooled.buffer());
        buffer.m_130130_(codec.index());
        codec.encoder().accept(message, buffer);
        return buffer;
    }

    @SuppressWarnings("unchecked")
    private <M> void deliver(FriendlyByteBuf buffer, NetworkEvent.Context context) {
        Codec<M> codec = (Codec<M>) byIndex.get(buffer.m_130242_());
        M decoded = codec.decoder().apply(buffer);
        codec.handler().accept(decoded, () -> context);
    }
}
