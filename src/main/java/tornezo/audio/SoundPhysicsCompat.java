package tornezo.audio;

import java.lang.reflect.Method;

import org.apache.logging.log4j.LogManager;
import org.lwjgl.openal.AL10;
import org.lwjgl.openal.AL11;
import org.lwjgl.openal.EXTEfx;

/**
 * Hands the mod's own streaming sources to the Sound Physics mod (reverb and occlusion) when it is
 * installed; without it both calls do nothing. The mod is found by probing for its main class.
 */
public final class SoundPhysicsCompat {

    /** Sound Physics' entry point for a source that starts or moves: (x, y, z, sourceId). */
    private static final Method ON_PLAY_SOUND = find();

    private SoundPhysicsCompat() {}

    private static Method find() {
        try {
            return Class.forName("com.sonicether.soundphysics.SoundPhysics")
                    .getMethod("onPlaySound", double.class, double.class, double.class, int.class);
        } catch (ReflectiveOperationException | LinkageError e) {
            return null;
        }
    }

    public static void processSource(int source, float x, float y, float z) {
        if (ON_PLAY_SOUND == null) return;
        try {
            ON_PLAY_SOUND.invoke(null, (double) x, (double) y, (double) z, source);
        } catch (ReflectiveOperationException | RuntimeException e) {
            LogManager.getLogger("TorneZo").debug("Sound Physics refused source {}: {}", source, e.toString());
        }
    }

    /** Detaches the effect sends and filter Sound Physics put on the source before it is deleted. */
    public static void removeSource(int source) {
        if (ON_PLAY_SOUND == null) return;
        for (int send = 0; send < 4; send++)
            AL11.alSource3i(source, EXTEfx.AL_AUXILIARY_SEND_FILTER, EXTEfx.AL_EFFECTSLOT_NULL, send, EXTEfx.AL_FILTER_NULL);
        AL10.alSourcei(source, EXTEfx.AL_DIRECT_FILTER, EXTEfx.AL_FILTER_NULL);
    }
}
