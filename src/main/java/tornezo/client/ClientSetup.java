package tornezo.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.IEventBus;

import tornezo.audio.RadioAudioManager;
import tornezo.init.ModParticles;

/** Hooks what the client needs: the radio pulse particle, the HUD overlays and the audio tick. */
@OnlyIn(Dist.CLIENT)
public class ClientSetup {

    /** Mod-bus events, hooked from the mod's constructor on the client. */
    public static void registerModBusEvents(IEventBus bus) {
        bus.addListener(ClientSetup::registerParticles);
        bus.addListener(ClientSetup::registerOverlays);
    }

    /** Runs last in client setup. */
    public static void init() {
        MinecraftForge.EVENT_BUS.addListener(ClientSetup::onClientTick);
        MinecraftForge.EVENT_BUS.addListener(ClientSetup::onLoggingOut);
    }

    private static void registerParticles(RegisterParticleProvidersEvent e) {
        e.registerSpriteSet(ModParticles.RADIO_PULSE.get(),
                sprites -> (type, level, x, y, z, dx, dy, dz) -> new RadioPulseParticle(level, x, y, z, sprites));
    }

    private static void registerOverlays(RegisterGuiOverlaysEvent e) {
        e.registerAboveAll("scanner_hud", (gui, g, partialTick, w, h) -> ScannerHudOverlay.render(g, w, h));
        e.registerAboveAll("walkie_ptt", (gui, g, partialTick, w, h) -> WalkiePttState.render(g, w, h));
    }

    private static void onClientTick(TickEvent.ClientTickEvent e) {
        // Streams and noise players refill their buffers once per tick.
        if (e.phase == TickEvent.Phase.END) RadioAudioManager.tick();
    }

    private static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut e) {
        // The mod's own OpenAL sources are not the game's sounds: they are stopped here on leaving.
        RadioAudioManager.stopAll();
    }

    /** The pulse shown over a receiver that connects: it swells and fades within a second. */
    public static class RadioPulseParticle extends TextureSheetParticle {
        private final SpriteSet sprites;

        RadioPulseParticle(ClientLevel level, double x, double y, double z, SpriteSet sprites) {
            super(level, x, y, z);
            this.sprites = sprites;
            this.f_107225_ = 20;
            this.f_107663_ = 0.3f;
            m_108339_(sprites);
        }

        @Override
        public void m_5989_() {
            super.m_5989_();
            float t = (float) f_107224_ / f_107225_;
            f_107663_ = 0.3f + 0.9f * t;
            f_107230_ = 1f - t;
            m_108339_(sprites);
        }

        @Override
        public ParticleRenderType m_7556_() {
            return ParticleRenderType.f_107431_;
        }
    }
}
