// Stand-in engine of the voice-chat host (host API not served by any registry): only what this mod needs.
package de.maxhenkel.voicechat.standin;

import de.maxhenkel.voicechat.api.ForgeVoicechatPlugin;
import de.maxhenkel.voicechat.api.VoicechatConnection;
import de.maxhenkel.voicechat.api.VoicechatPlugin;
import de.maxhenkel.voicechat.api.VoicechatServerApi;
import de.maxhenkel.voicechat.api.events.Event;
import de.maxhenkel.voicechat.api.events.EventRegistration;
import de.maxhenkel.voicechat.api.events.MicrophonePacketEvent;
import de.maxhenkel.voicechat.api.events.VoicechatServerStartedEvent;
import de.maxhenkel.voicechat.api.opus.OpusEncoder;
import de.maxhenkel.voicechat.api.opus.OpusEncoderMode;
import de.maxhenkel.voicechat.api.packets.MicrophonePacket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Loads the @ForgeVoicechatPlugin classes, keeps the players' voice connections, turns a player's speech into
 * MicrophonePacketEvents (20 ms Opus frames, handled on its network thread) and keeps, per listening player, every
 * frame a channel delivered.
 */
public final class VoiceHost {
    /** One Opus frame a player received: kind is "static", "locational" or "entity". */
    public record Frame(String kind, UUID channel, String category, byte[] opus) {
    }

    private static final int FRAME = 960;
    private static final VoicechatServerApi API = new VoicechatServerApi();
    private static final Map<Class<?>, List<Consumer<Object>>> listeners = new HashMap<>();
    private static final Map<UUID, VoicechatConnection> connections = new HashMap<>();
    private static final Map<UUID, OpusEncoder> microphones = new HashMap<>();
    private static final Map<UUID, List<Frame>> received = new HashMap<>();
    private static MinecraftServer server;
    /** The voice-chat server's network thread, where microphone packets are handled. */
    private static final ExecutorService NETWORK = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "voice-chat network");
        t.setDaemon(true);
        return t;
    });

    private VoiceHost() {
    }

    public static void start(MinecraftServer s) {
        server = s;
        listeners.clear();
        connections.clear();
        microphones.clear();
        received.clear();
        EventRegistration registration = new EventRegistration() {
            @Override
            @SuppressWarnings("unchecked")
            public <T extends Event> void registerEvent(Class<T> eventClass, Consumer<T> onEvent) {
                listeners.computeIfAbsent(eventClass, c -> new ArrayList<>()).add((Consumer<Object>) (Consumer<?>) onEvent);
            }
        };
        for (Class<?> c : standin.Scan.annotated(ForgeVoicechatPlugin.class)) {
            try {
                VoicechatPlugin plugin = (VoicechatPlugin) c.getDeclaredConstructor().newInstance();
                plugin.initialize(API);
                plugin.registerEvents(registration);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot load voice chat plugin " + c.getName(), e);
            }
        }
        fire(new VoicechatServerStartedEvent(API));
    }

    /** The player now has a voice-chat connection. */
    public static void connect(ServerPlayer player) {
        connections.put(player.m_20148_(), new VoicechatConnection(player));
    }

    /** The connection of an online, connected player, else null. */
    public static VoicechatConnection connection(UUID player) {
        if (server == null || server.m_6846_().m_11259_(player) == null) return null;
        return connections.get(player);
    }

    /** The player speaks: the 48 kHz mono PCM is cut into 20 ms frames (the last padded with silence), each Opus-encoded and fired as a MicrophonePacketEvent. */
    public static void speak(ServerPlayer player, short[] pcm) {
        VoicechatConnection conn = connection(player.m_20148_());
        if (conn == null) return;
        OpusEncoder encoder = microphones.computeIfAbsent(player.m_20148_(), u -> new OpusEncoder(OpusEncoderMode.VOIP));
        for (int off = 0; off < pcm.length; off += FRAME) {
            short[] frame = new short[FRAME];
            System.arraycopy(pcm, off, frame, 0, Math.min(FRAME, pcm.length - off));
            MicrophonePacketEvent event = new MicrophonePacketEvent(conn, new MicrophonePacket(encoder.encode(frame)));
            try {
                NETWORK.submit(() -> fire(event)).get();
            } catch (ExecutionException e) {
                throw new IllegalStateException(e.getCause());
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** Every frame delivered so far to this player (a live list; tests may clear it). */
    public static List<Frame> received(UUID player) {
        return received.computeIfAbsent(player, u -> new ArrayList<>());
    }

    /** Called by the audio channels: a listener without a voice connection hears nothing. */
    public static void deliver(UUID listener, Frame frame) {
        if (connection(listener) != null) received(listener).add(frame);
    }

    private static void fire(Event event) {
        listeners.forEach((type, list) -> {
            if (type.isInstance(event)) list.forEach(l -> l.accept(event));
        });
    }
}
