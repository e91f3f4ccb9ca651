// Stand-in for Minecraft's ClientLevel: mirrors the server level's blocks and block entities.
package net.minecraft.client.multiplayer;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel(ServerLevel source) {
        super(source.m_46472_(), true, source.m_7465_());
        mirror(source);
    }

    @Override
    public MinecraftServer m_7654_() {
        return null;
    }
}
