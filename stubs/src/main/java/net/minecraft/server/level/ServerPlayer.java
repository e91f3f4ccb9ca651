// Stand-in for Minecraft's ServerPlayer: the server, the connection and the action-bar messages.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final MinecraftServer f_8924_;
    public final ServerGamePacketListenerImpl f_8906_;
    /** What the action bar showed, oldest first. */
    public final List<Component> actionBar = new ArrayList<>();

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.f_8924_ = server;
        this.f_8906_ = new ServerGamePacketListenerImpl(new Connection(profile.getId()), this);
    }

    @Override
    public void m_5661_(Component message, boolean actionBar) {
        // The game sends both kinds to the client; here action-bar text is only kept and chat is
        // dropped.
        if (actionBar) {
            this.actionBar.add(message);
        }
    }
}
