// Stand-in for the game's Minecraft client (host API not served by any registry): only what this mod calls.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.common.MinecraftForge;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The one local client (single player): the local player and its level mirror the integrated
 * server's player; screens, HUD overlays and particles live here.
 */
public class Minecraft {
    private static Minecraft instance;

    public LocalPlayer f_91074_;
    public ClientLevel f_91073_;
    public Screen f_91080_;
    public final Font f_91062_ = new Font();
    public final ParticleEngine f_91061_ = new ParticleEngine();
    /** HUD overlays registered through RegisterGuiOverlaysEvent, by id. */
    public final Map<String, IGuiOverlay> overlays = new LinkedHashMap<>();
    private final ForgeGui gui = new ForgeGui();
    /** The GUI-scaled window size (854x480 at scale 2). */
    public final int width = 427, height = 240;

    public static Minecraft m_91087_() { return instance; }

    /** Stand-in: creates the client once per launch. */
    public static Minecraft create() {
        if (instance == null) instance = new Minecraft();
        return instance;
    }

    /** Single player pauses only behind a pause screen; container screens do not pause. */
    public boolean m_91104_() { return f_91080_ != null && f_91080_.m_7043_(); }

    public void m_91152_(Screen screen) {
        if (f_91080_ != null) f_91080_.m_7861_();
        f_91080_ = screen;
        if (screen != null) screen.m_6575_(this, width, height);
    }

    /** Stand-in: the local client joins as the given server player. */
    public void join(ServerPlayer player) {
        f_91073_ = new ClientLevel(player.m_284548_());
        f_91074_ = new LocalPlayer(f_91073_, player);
    }

    /** Stand-in: the local client leaves the world. */
    public void leave() {
        if (f_91074_ != null) MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        m_91152_(null);
        f_91074_ = null;
        f_91073_ = null;
    }

    /** Stand-in: one client tick (follows the player across dimensions, ticks the screen and the particles). */
    public void tick() {
        if (f_91074_ != null && f_91073_.serverLevel() != f_91074_.serverPlayer().m_284548_()) {
            f_91073_ = new ClientLevel(f_91074_.serverPlayer().m_284548_());
            f_91074_.setLevel(f_91073_);
        }
        // The server closed the player's menu (no longer valid): the client closes its screen too.
        if (f_91074_ != null && f_91074_.f_36096_ != null && f_91074_.serverPlayer().f_36096_ == null) {
            f_91074_.f_36096_ = null;
            m_91152_(null);
        }
        if (f_91080_ != null) f_91080_.m_86600_();
        f_91061_.tick();
    }

    /** Stand-in: renders the open screen; the returned graphics keep the texts it drew. */
    public GuiGraphics renderScreen() {
        GuiGraphics g = new GuiGraphics();
        if (f_91080_ != null) f_91080_.m_88315_(g, -1, -1, 0f);
        return g;
    }

    /** Stand-in: renders the HUD overlays; the returned graphics keep the texts they drew. */
    public GuiGraphics renderHud() {
        GuiGraphics g = new GuiGraphics();
        for (IGuiOverlay o : overlays.values()) o.render(gui, g, 0f, width, height);
        return g;
    }

    /** Stand-in: whether the player is the one this client plays. */
    public static boolean isLocal(ServerPlayer player) {
        return instance != null && instance.f_91074_ != null && instance.f_91074_.serverPlayer() == player;
    }

    /** Stand-in: the server player of the local client, or null. */
    public static ServerPlayer localServerPlayer() {
        return instance == null || instance.f_91074_ == null ? null : instance.f_91074_.serverPlayer();
    }
}
