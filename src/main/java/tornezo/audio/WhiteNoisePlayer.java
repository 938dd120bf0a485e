package tornezo.audio;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.lwjgl.openal.AL10;

/**
 * Plays continuous Gaussian white noise through a streaming OpenAL source,
 * positioned at a block or at a tracked entity.  Buffers are refilled in
 * {@link #tick()}, distance attenuation is applied manually, and the noise
 * level follows a smoothed mix ratio.
 */
public class WhiteNoisePlayer {

    private static final int SAMPLE_RATE    = 48000;
    private static final int BUFFER_SAMPLES = 4800;   // 100 ms per buffer
    private static final int NUM_BUFFERS    = 4;       // 400 ms of audio queued at all times

    // Volume — tunable at runtime via setVolume().
    private float volume = 0.30f;

    // Mix ratio 0→1.  0 = silent, 1 = full noise.  tick() eases the
    // actual ratio toward the target at LERP_SPEED so volume changes
    // are smooth.
    private float mixRatio       = 0.0f;
    /**
     * mixRatio starts at 0 against a target of 1, so every player fades in after start. At
     * LERP_SPEED 0.05 it reaches about 0.64 after 20 ticks and snaps to 1 after about 135 ticks.
     */
    private float targetMixRatio = 1.0f;
    private static final float LERP_SPEED = 0.05f;

    // When not negative, the noise follows this entity instead of the block.
    private int trackedEntityId = -1;

    private static final float REF_DISTANCE = 4.0f;
    private static final float MAX_DISTANCE = 48.0f;

    private final BlockPos pos;
    private final Random random = new Random();

    /**
     * -1 marks "no source"; stop() and updateSpatial() both test for it.
     */
    private int   alSource  = -1;
    private int[] alBuffers;                           // NUM_BUFFERS buffers
    private boolean ready   = false;

    public WhiteNoisePlayer(BlockPos pos) {
        this.pos = pos;
    }

    public void setVolume(float v) { this.volume = v; }
    public float getVolume()       { return volume; }

    /** Set the noise mix ratio (0 = silent, 1 = full noise). */
    public void setMixRatio(float ratio) {
        this.targetMixRatio = Math.max(0.0f, Math.min(1.0f, ratio));
    }

    public float getMixRatio()     { return mixRatio; }

    /**
     * Make the noise follow an entity.  Pass -1 to clear (return to the
     * fixed block position).
     */
    public void setTrackedEntity(int entityId) { this.trackedEntityId = entityId; }

    public void start() {
        // start() is a no-op while ready, so a second call does not leak a second source.
        if (ready) return;

        alSource = AL10.alGenSources();
        AL10.alSourcei(alSource, AL10.AL_SOURCE_RELATIVE, AL10.AL_FALSE); // absolute world position
        AL10.alSource3f(alSource, AL10.AL_POSITION,
                pos.m_123341_() + 0.5f,
                pos.m_123342_() + 0.5f,
                pos.m_123343_() + 0.5f);
        // Rolloff 0 turns off OpenAL's own attenuation; otherwise it would stack on the manual
        // curve in updateSpatial().
        AL10.alSourcef(alSource, AL10.AL_ROLLOFF_FACTOR, 0f);

        // Pre-fill and queue all buffers
        alBuffers = new int[NUM_BUFFERS];
        AL10.alGenBuffers(alBuffers);
        for (int buf : alBuffers) {
            uploadNoise(buf);
            AL10.alSourceQueueBuffers(alSource, buf);
        }

        // Playback starts only after all four buffers are queued, giving the full 400 ms of
        // headroom.
        AL10.alSourcePlay(alSource);
        ready = true;
    }

    public void stop() {
        if (!ready) return;
        if (alSource != -1) {
            // Deregister from SoundPhysics before deleting the source
            SoundPhysicsCompat.removeSource(alSource);
            // Stopping marks every queued buffer processed, which lets all of them be unqueued.
            // OpenAL refuses to delete buffers still queued on a source.
            AL10.alSourceStop(alSource);
            int queued = AL10.alGetSourcei(alSource, AL10.AL_BUFFERS_QUEUED);
            for (int i = 0; i < queued; i++) {
                AL10.alSourceUnqueueBuffers(alSource);
            }
            AL10.alDeleteSources(alSource);
            alSource = -1;
        }
        if (alBuffers != null) {
            // Buffers are deleted only after the source that held them.
            AL10.alDeleteBuffers(alBuffers);
            alBuffers = null;
        }
        ready = false;
    }

    public boolean isReady() { return ready; }

    /** Refills processed buffers and keeps the source playing. */
    public void tick() {
        if (!ready) return;

        Minecraft mc = Minecraft.m_91087_();
        // While paused, returning early leaves the queue untouched; no buffers are consumed, so
        // none need refilling.
        if (mc.m_91104_()) {
            AL10.alSourcePause(alSource);
            return;
        }

        // If the source was paused (e.g. game was paused), resume it
        int state = AL10.alGetSourcei(alSource, AL10.AL_SOURCE_STATE);
        if (state == AL10.AL_PAUSED) {
            AL10.alSourcePlay(alSource);
        }

        // Recycle processed buffers
        int processed = AL10.alGetSourcei(alSource, AL10.AL_BUFFERS_PROCESSED);
        // Each processed buffer gets fresh noise and goes back to the tail, keeping four buffers
        // queued.
        while (processed-- > 0) {
            int buf = AL10.alSourceUnqueueBuffers(alSource);
            uploadNoise(buf);
            AL10.alSourceQueueBuffers(alSource, buf);
        }

        // Defensive: ensure it's still playing
        state = AL10.alGetSourcei(alSource, AL10.AL_SOURCE_STATE);
        // If tick() falls more than 400 ms behind, the source drains and stops; this restarts it.
        if (state != AL10.AL_PLAYING) AL10.alSourcePlay(alSource);

        // Lerp mix ratio toward target
        if (Math.abs(mixRatio - targetMixRatio) > 0.001f) {
            mixRatio += (targetMixRatio - mixRatio) * LERP_SPEED;
            if (Math.abs(mixRatio - targetMixRatio) < 0.001f) mixRatio = targetMixRatio;
        }

        updateSpatial();
    }

    // ── Spatial update ────────────────────────────────────────────────

    private void updateSpatial() {
        if (alSource == -1) return;
        Minecraft mc = Minecraft.m_91087_();
        // With no local player the gain is left at its last value.
        if (mc.f_91074_ == null) return;

        // When tracking an entity, follow it; otherwise stay at the
        // original block position.
        float sx, sy, sz;
        if (trackedEntityId >= 0 && mc.f_91073_ != null) {
            Entity tracked = mc.f_91073_.m_6815_(trackedEntityId);
            if (tracked == null) {
                // Tracked entity not present → silence.
                AL10.alSourcef(alSource, AL10.AL_GAIN, 0f);
                return;
            }
            sx = (float) tracked.m_20185_();
            // Eye height rather than feet.
            sy = (float) tracked.m_20188_();
            sz = (float) tracked.m_20189_();
            // Move the source to the entity.
            AL10.alSource3f(alSource, AL10.AL_POSITION, sx, sy, sz);
        } else {
            // +0.5 centres the source in the block, matching start().
            sx = pos.m_123341_() + 0.5f;
            sy = pos.m_123342_() + 0.5f;
            sz = pos.m_123343_() + 0.5f;
            // Back at the block, in case an entity was tracked before.
            AL10.alSource3f(alSource, AL10.AL_POSITION, sx, sy, sz);
        }

        // Register with SoundPhysics mod for reverb/occlusion when available
        SoundPhysicsCompat.processSource(alSource, sx, sy, sz);

        // Manual distance attenuation
        Vec3 ear = mc.f_91074_.m_20299_(1.0f);
        double dx = sx - ear.f_82479_;
        double dy = sy - ear.f_82480_;
        double dz = sz - ear.f_82481_;
        double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);

        float distGain;
        if (trackedEntityId >= 0) {
            // No distance attenuation while tracking an entity.
            distGain = 1.0f;
        } else if (dist <= REF_DISTANCE) {
            distGain = 1.0f;
        } else if (dist >= MAX_DISTANCE) {
            distGain = 0.0f;
        } else {
            // A raised-cosine falloff between REF and MAX, continuous at both ends. For example,
            // dist 26 gives t = 22/44 = 0.5 and a gain of 0.5.
            float t = (float) ((dist - REF_DISTANCE) / (MAX_DISTANCE - REF_DISTANCE));
            distGain = (float) ((Math.cos(t * Math.PI) + 1.0) * 0.5);
        }
        // With volume 0.30, full mix and dist 26: 0.5 × 0.30 × 1 = 0.15.
        float finalGain = distGain * volume * mixRatio;

        AL10.alSourcef(alSource, AL10.AL_GAIN, finalGain);
    }

    // ── Noise generation ──────────────────────────────────────────────

    /**
     * Fills {@code buf} with Gaussian white noise (broadband, flat-spectrum).
     */
    private void uploadNoise(int buf) {
        // Two bytes per 16-bit sample gives 9600 bytes. LWJGL needs a direct buffer, and AL reads
        // native byte order.
        ByteBuffer bb = ByteBuffer.allocateDirect(BUFFER_SAMPLES * 2)
                .order(ByteOrder.nativeOrder());
        for (int i = 0; i < BUFFER_SAMPLES; i++) {
            // Standard deviation of 4000 in 16-bit sample units
            short sample = (short) (random.nextGaussian() * 4000);
            bb.putShort(sample);
        }
        // Flip resets position to 0; without it the buffer reports no remaining bytes to upload.
        bb.flip();
        // Mono is required; OpenAL positions only mono sources.
        AL10.alBufferData(buf, AL10.AL_FORMAT_MONO16, bb, SAMPLE_RATE);
    }
}
