package tornezo.audio;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import tornezo.network.RadioNetwork;

/**
 * Audio files uploaded from a client's disk. The server assembles C2SAudioUpload chunks and keeps
 * the file in the world folder under FOLDER; a cassette then carries the reference
 * "upload://<stored name>". Clients fetch the bytes with C2SAudioFileRequest and keep the
 * downloaded copy here for RadioAudioManager.
 */
public class AudioFileStorage {

    public static final String REF_PREFIX = "upload://";
    private static final String FOLDER = "radio_uploads";
    private static final Logger LOG = LogManager.getLogger("TorneZo");

    // Server: uploads in progress by the client's file id.
    private static final Map<String, UploadSession> uploads = new ConcurrentHashMap<>();
    // Client: downloaded copies by stored name, and who waits for one still on its way.
    private static final Map<String, byte[]> received = new ConcurrentHashMap<>();
    private static final Map<String, List<Consumer<byte[]>>> waiting = new ConcurrentHashMap<>();

    /** Chunks of one file, in either direction, until all of them have arrived. */
    public static class UploadSession {
        private final String fileName;
        private final int totalChunks;
        private final Map<Integer, byte[]> chunks = new TreeMap<>();

        public UploadSession(String fileId, String fileName, int totalChunks) {
            this.fileName = fileName;
            this.totalChunks = totalChunks;
        }

        /** True once every chunk has arrived; an index outside the file is ignored. */
        public boolean addChunk(int index, byte[] data) {
            if (index >= 0 && index < totalChunks) chunks.put(index, data);
            return chunks.size() == totalChunks;
        }

        public byte[] assemble() {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (byte[] c : chunks.values()) out.writeBytes(c);
            return out.toByteArray();
        }
    }

    // ── Server ──────────────────────────────────────────────────────────

    /** Starts (or restarts) the upload of fileId. */
    public static void startUpload(String fileId, String fileName, int totalChunks) {
        uploads.put(fileId, new UploadSession(fileId, fileName, totalChunks));
    }

    /** True when this chunk completes the upload; false for an unknown fileId. */
    public static boolean receiveChunk(String fileId, int chunkIndex, byte[] data) {
        UploadSession s = uploads.get(fileId);
        return s != null && s.addChunk(chunkIndex, data);
    }

    /**
     * Writes the assembled upload into worldDir/FOLDER under the name referenceFor gives and
     * returns that reference; null when there is no such upload or the file cannot be written
     * (a name already taken is never overwritten).
     */
    @Nullable
    public static String finalizeUpload(String fileId, Path worldDir) {
        UploadSession s = uploads.remove(fileId);
        if (s == null) return null;
        String ref = referenceFor(fileId, s.fileName);
        try {
            Path dir = Files.createDirectories(worldDir.resolve(FOLDER));
            Files.write(dir.resolve(storedNameOf(ref)), s.assemble(),
                    java.nio.file.StandardOpenOption.CREATE_NEW);
            return ref;
        } catch (IOException e) {
            LOG.warn("Upload of {} failed: {}", s.fileName, e.toString());
            return null;
        }
    }

    /** The stored file's bytes; null for an unknown name or one that leaves the folder. */
    @Nullable
    public static byte[] readServerFile(String storedName, Path worldDir) {
        Path dir = worldDir.resolve(FOLDER).toAbsolutePath().normalize();
        try {
            Path file = dir.resolve(storedName).normalize();
            // Only a plain file right in the folder: "..", "a/../../b" or an absolute path land elsewhere.
            if (!dir.equals(file.getParent()) || !Files.isRegularFile(file)) return null;
            return Files.readAllBytes(file);
        } catch (IOException | java.nio.file.InvalidPathException e) {
            return null;
        }
    }

    /**
     * The reference an upload of fileName under fileId is stored as, known to the uploading client
     * before the server answers: both parts keep only letters, digits, '.', '_' and '-'.
     */
    public static String referenceFor(String fileId, String fileName) {
        return REF_PREFIX + safe(fileId, 36) + "_" + safe(fileName, 64);
    }

    private static String safe(String s, int max) {
        String r = s.replaceAll("[^A-Za-z0-9._-]", "_");
        return r.length() > max ? r.substring(r.length() - max) : r;
    }

    /** The stored name of an upload reference, null for any other URL. */
    @Nullable
    public static String storedNameOf(String url) {
        return url != null && url.startsWith(REF_PREFIX) ? url.substring(REF_PREFIX.length()) : null;
    }

    // ── Client ──────────────────────────────────────────────────────────

    /**
     * Hands the downloaded copy of storedName to onReady: at once when it is kept, else after
     * asking the server for it (one request however many wait).
     */
    public static void fetch(String storedName, Consumer<byte[]> onReady) {
        byte[] kept = received.get(storedName);
        if (kept != null) { onReady.accept(kept); return; }
        List<Consumer<byte[]>> list = waiting.computeIfAbsent(storedName, k -> new ArrayList<>());
        list.add(onReady);
        if (list.size() == 1)
            RadioNetwork.CHANNEL.sendToServer(new RadioNetwork.C2SAudioFileRequest(storedName));
    }

    /** Keeps a file the server sent and passes it to whoever waits for it. */
    public static void onFileReceived(String storedName, byte[] data) {
        received.put(storedName, data);
        List<Consumer<byte[]>> list = waiting.remove(storedName);
        if (list != null) list.forEach(c -> c.accept(data));
    }
}
