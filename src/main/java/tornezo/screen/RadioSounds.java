package tornezo.screen;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import tornezo.audio.RadioAudioManager;

/** Screen feedback sounds, played only for the local player. */
@OnlyIn(Dist.CLIENT)
public final class RadioSounds {

    private RadioSounds() {}

    /** A short, quiet burst of tuning static on the local player while the dial moves. */
    public static void playChannelChange() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;
        RadioAudioManager.playBurstAtEntity(mc.f_91074_.m_19879_(), 0.3f, 120);
    }
}
