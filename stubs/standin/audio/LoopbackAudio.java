// Stand-in for the game's sound device (host API not served by any registry; these machines have no sound card):
// an OpenAL Soft loopback device (ALC_SOFT_loopback) whose context is made current as the game's sound engine does,
// rendered one client tick at a time as a sound card would consume it.
package standin.audio;

import java.nio.IntBuffer;
import java.nio.ShortBuffer;

import org.lwjgl.BufferUtils;
import org.lwjgl.openal.AL;
import org.lwjgl.openal.ALC;
import org.lwjgl.openal.ALC10;
import org.lwjgl.openal.ALCCapabilities;
import org.lwjgl.openal.SOFTLoopback;

public final class LoopbackAudio {
    public static final int RATE = 44100;
    /** Stereo frames in one client tick (1/20 s). */
    public static final int FRAMES_PER_TICK = RATE / 20;

    private static long device, context;
    private static ShortBuffer out;
    private static short[] last = new short[0];

    private LoopbackAudio() {}

    public static synchronized void open() {
        if (device != 0) return;
        device = SOFTLoopback.alcLoopbackOpenDeviceSOFT((CharSequence) null);
        if (device == 0) throw new IllegalStateException("ALC_SOFT_loopback device could not be opened");
        ALCCapabilities caps = ALC.createCapabilities(device);
        IntBuffer attrs = BufferUtils.createIntBuffer(7).put(new int[] {
                SOFTLoopback.ALC_FORMAT_CHANNELS_SOFT, SOFTLoopback.ALC_STEREO_SOFT,
                SOFTLoopback.ALC_FORMAT_TYPE_SOFT, SOFTLoopback.ALC_SHORT_SOFT,
                ALC10.ALC_FREQUENCY, RATE, 0 }).flip();
        context = ALC10.alcCreateContext(device, attrs);
        if (context == 0 || !ALC10.alcMakeContextCurrent(context))
            throw new IllegalStateException("OpenAL context could not be made current");
        AL.createCapabilities(caps);
        out = BufferUtils.createShortBuffer(FRAMES_PER_TICK * 2);
    }

    /** Renders one client tick of frames, which advances every playing source, and keeps them. */
    public static synchronized void render() {
        if (device == 0) return;
        out.clear();
        SOFTLoopback.alcRenderSamplesSOFT(device, out, FRAMES_PER_TICK);
        short[] s = new short[FRAMES_PER_TICK * 2];
        out.get(0, s);
        last = s;
    }

    /** The interleaved stereo 16-bit samples of the last render(). */
    public static synchronized short[] lastRendered() { return last; }
}
