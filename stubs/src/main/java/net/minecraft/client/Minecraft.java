// Stand-in for Minecraft's client: the level mirroring the server's, the player, the font,
// toasts and the current screen. login/logout/syncRecipes play the network's part.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.toasts.ToastComponent;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RecipesUpdatedEvent;
import net.minecraftforge.common.MinecraftForge;

public class Minecraft {
    public static final int GUI_WIDTH = 640;
    public static final int GUI_HEIGHT = 360;
    private static final Minecraft INSTANCE = new Minecraft();

    public final Font f_91062_ = new Font();
    public ClientLevel f_91073_;
    public Player f_91074_;
    public Screen f_91080_;
    private final ToastComponent toasts = new ToastComponent(this);
    private final SoundManager soundManager = new SoundManager();
    private MinecraftServer server;

    public static Minecraft m_91087_() {
        return INSTANCE;
    }

    public ToastComponent m_91300_() {
        return toasts;
    }

    public SoundManager m_91106_() {
        return soundManager;
    }

    public MinecraftServer m_91092_() {
        return server;
    }

    public void m_91152_(Screen screen) {
        this.f_91080_ = screen;
        if (screen != null) {
            // This stub always sizes the screen 640 by 360; Minecraft sizes it to the window's
            // scaled GUI width and height.
            screen.m_6575_(this, GUI_WIDTH, GUI_HEIGHT);
        }
    }

    /** tick: the current screen ticks. */
    public void m_91398_() {
        if (f_91080_ != null) {
            f_91080_.m_86600_();
        }
    }

    /** Joins the server as the given player: the client level mirrors the overworld, recipes sync. */
    public void login(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.f_91073_ = new ClientLevel(server.m_129783_());
        this.f_91074_ = new Player(f_91073_, player.m_36316_());
        syncRecipes();
    }

    public void syncRecipes() {
        MinecraftForge.EVENT_BUS.post(new RecipesUpdatedEvent(f_91073_.m_7465_()));
    }

    public void logout() {
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        f_91080_ = null;
        f_91073_ = null;
        f_91074_ = null;
        server = null;
        toasts.toasts().clear();
    }
}
