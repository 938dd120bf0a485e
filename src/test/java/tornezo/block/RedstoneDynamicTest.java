/*
 * Tests the redstone dynamic block with a Host that runs a server and Alice as the local client.
 * Each test first calls setUp, which starts the host in the per-test temp directory, places and
 * opens the block, writes a 0.3 s WAV there, can put a cassette pointing at it into the block, and
 * clicks a mode button. Redstone comes from setting a signal at WIRE. Client messages are read
 * through plays(), which drains Alice's sent list, so each assertion sees only what arrived since
 * the previous call. trackPlaysOut() ticks until the client has reported the end and been sent
 * something new.
 */
package tornezo.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;
import tornezo.init.ModBlocks;
import tornezo.init.ModItems;
import tornezo.item.CassetteItem;
import tornezo.network.RadioNetwork;
import tornezo.network.RadioNetwork.S2CDynamicInit;
import tornezo.network.RadioNetwork.S2CRadioPlay;
import tornezo.network.RadioNetwork.S2CRadioVolume;

/** The redstone dynamic block: set up from its screen, driven by redstone and by the client's track ends. */
class RedstoneDynamicTest {

    /**
     * WIRE is one x-step from POS, and power() sets the signal there, not on the block itself.
     */
    static final BlockPos POS = new BlockPos(0, 64, 0), WIRE = new BlockPos(1, 64, 0);
    /**
     * Order matches the mode numbers the tests read back: Standard is 1 and Override is 3.
     */
    static final String[] MODES = { "Repeat", "Standard", "Queue", "Override", "Toggle" };

    /**
     * JUnit injects a fresh directory for each test, so every host starts a new world and beep.wav
     * never carries over.
     */
    @TempDir Path dir;
    Host host;
    ServerPlayer alice;
    /**
     * Set by setUp to the file URI of beep.wav, the value every play message is compared against.
     */
    String url;

    @AfterEach
    void stop() { host.stop(); }

    /** A dynamic block whose screen was opened by Alice (the local client), given a 0.3 s WAV cassette (or none) and a mode. */
    RedstoneDynamicBlockEntity setUp(String mode, boolean cassette) throws Exception {
        host = Host.start(dir);
        alice = host.join("Alice");
        alice.setPos(0.5, 64, 2.5);
        host.place(alice, POS, ModBlocks.REDSTONE_DYNAMIC.get());
        alice.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        host.use(alice, POS);
        // A real file is written so the client can actually play the track out and report its end.
        url = Files.write(dir.resolve("beep.wav"), wav()).toUri().toString();
        if (cassette) {
            ItemStack tape = new ItemStack(ModItems.CASSETTE.get());
            CassetteItem.setUrl(tape, url);
            // Index 0 is the slot later read back as getStackInSlot(0) in
            // standardNeverWaitsForAnEndNoClientCanReport.
            alice.f_36096_.f_38839_.get(0).m_5852_(tape);
        }
        var screen = host.client().f_91080_;
        (screen.button(mode) != null ? screen.button(mode) : screen.button("[" + mode + "]")).m_5691_();
        return (RedstoneDynamicBlockEntity) host.overworld().m_7702_(POS);
    }

    static byte[] wav() throws Exception {
        // 44100 * 3 / 10 * 2 = 26460 bytes, that is 13230 16-bit mono samples at 44100 Hz, or 0.3
        // s.
        byte[] pcm = new byte[44100 * 3 / 10 * 2];
        // Little-endian samples: only each high byte is set, to a sine stepping 0.08 radians per
        // sample and peaking at 40, and the low bytes stay zero.
        for (int i = 0; i < pcm.length / 2; i++) pcm[2 * i + 1] = (byte) (Math.sin(i * 0.08) * 40);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), new AudioFormat(44100, 16, 1, true, false),
                pcm.length / 2), AudioFileFormat.Type.WAVE, out);
        return out.toByteArray();
    }

    /**
     * A signal of 15 counts as powered and 0 as unpowered.
     */
    void power(boolean on) { host.overworld().setSignal(WIRE, on ? 15 : 0); }

    /** What Alice's client was told to play (url) or stop ("") since the last call. */
    List<String> plays() {
        List<String> urls = alice.f_8906_.sent.stream().filter(m -> m instanceof S2CRadioPlay p && p.pos.equals(POS))
                .map(m -> ((S2CRadioPlay) m).url).toList();
        alice.f_8906_.sent.clear();
        return urls;
    }

    /** Ticks (at most 2 s) until the client has played the 0.3 s track out, reported it and been told what next. */
    List<String> trackPlaysOut() {
        // 40 ticks is 2 s at 20 ticks a second. The first non-empty batch is returned; an empty
        // list means nothing new was sent in that time.
        for (int i = 0; i < 40; i++) {
            host.tick();
            List<String> next = plays();
            if (!next.isEmpty()) return next;
        }
        return List.of();
    }

    @Test
    void repeatLoopsWhilePoweredAndStopsWhenThePowerGoes() throws Exception {
        setUp("Repeat", true);
        power(true);
        assertEquals(List.of(url), plays());
        assertEquals(List.of(url), trackPlaysOut()); // looped
        assertEquals(List.of(url), trackPlaysOut());
        power(false);
        // Losing power sends a stop (""), and afterwards no further loop comes.
        assertEquals(List.of(""), plays());
        assertEquals(List.of(), trackPlaysOut());
    }

    @Test
    void standardPlaysOncePerRisingEdge() throws Exception {
        RedstoneDynamicBlockEntity be = setUp("Standard", true);
        power(true);
        power(false);
        power(true); // while it plays: ignored
        assertEquals(List.of(url), plays());
        // Standard sends a stop after the track ends even though the wire is still powered.
        assertEquals(List.of(""), trackPlaysOut()); // once, although still powered
        power(false);
        power(true);
        assertEquals(List.of(url), plays());
        assertEquals(1, be.getMode());
    }

    @Test
    void queueLetsTheRunningTrackFinishFirst() throws Exception {
        setUp("Queue", true);
        power(true);
        power(false);
        // The second rising edge is held as a queued play instead of starting at once.
        power(true);
        power(false);
        assertEquals(List.of(url), plays());
        assertEquals(List.of(url), trackPlaysOut()); // the queued one
        assertEquals(List.of(""), trackPlaysOut());
    }

    @Test
    void overrideRestartsToggleStartsOrStopsAndBreakingStops() throws Exception {
        setUp("Override", true);
        power(true);
        power(false);
        power(true);
        // The init messages are collected before plays() clears the list.
        List<S2CDynamicInit> inits = alice.f_8906_.sent.stream().filter(S2CDynamicInit.class::isInstance)
                .map(S2CDynamicInit.class::cast).toList();
        assertEquals(List.of(url, url), plays());
        // The restart carries a later startTime than the first play, and asks for a track-end
        // report.
        assertTrue(inits.get(1).startTime > inits.get(0).startTime && inits.get(1).reportTrackEnd);

        // Toggle is chosen on the same open screen, so the next rising edge stops the running
        // track, the falling edge does nothing, and the next rising edge starts it again.
        host.client().f_91080_.button("Toggle").m_5691_();
        power(false);
        power(true);
        assertEquals(List.of(""), plays());
        power(false);
        assertEquals(List.of(), plays());
        power(true);
        assertEquals(List.of(url), plays());

        // Broken while playing: stopped for the clients, and the cassette drops.
        host.destroy(POS);
        assertEquals(List.of(""), plays());
        assertTrue(host.overworld().entities().stream().anyMatch(e -> e instanceof ItemEntity i
                && CassetteItem.getUrl(i.m_32055_()).equals(url)));
    }

    @Test
    void onlyTheCurrentTrackEndCountsAndVolumeReachesClients() throws Exception {
        RedstoneDynamicBlockEntity be = setUp("Queue", true);
        ServerPlayer bob = host.join("Bob");
        power(true);
        // The startTime of the first play identifies that play's end in the reports below.
        long first = ((S2CRadioPlay) alice.f_8906_.sent.stream().filter(S2CRadioPlay.class::isInstance).findFirst().get()).startTime;
        power(false);
        power(true);
        RadioNetwork.CHANNEL.sendToServer(new RadioNetwork.C2STrackEndReport(POS, first));
        // The duplicate report with the same startTime must not advance a second time.
        RadioNetwork.CHANNEL.sendToServer(new RadioNetwork.C2STrackEndReport(POS, first)); // a second client, late
        assertEquals(List.of(url, url), plays()); // advanced once, to the queued track
        // After the advance this startTime is stale, so the report sends nothing.
        RadioNetwork.CHANNEL.sendToServer(new RadioNetwork.C2STrackEndReport(POS, first));
        assertEquals(List.of(), plays());

        // Drag the volume bar to its middle and let go: 150 % for the block and every client.
        var screen = host.client().f_91080_;
        // The panel is 176 by 186 pixels and centred on the screen; the press and release land 50
        // pixels into the bar, which starts 35 pixels in. At that point the volume is expected to
        // be 1.5.
        int left = (screen.f_96543_ - 176) / 2, top = (screen.f_96544_ - 186) / 2;
        screen.m_6375_(left + 35 + 50, top + 47, 0);
        screen.m_6348_(left + 35 + 50, top + 47, 0);
        assertEquals(1.5f, be.getVolume());
        // Bob joined after setUp, yet he gets the volume as well.
        for (ServerPlayer p : List.of(alice, bob))
            assertTrue(p.f_8906_.sent.stream().anyMatch(m -> m instanceof S2CRadioVolume v && v.volume == 1.5f));
    }

    @Test
    void standardNeverWaitsForAnEndNoClientCanReport() throws Exception {
        RedstoneDynamicBlockEntity be = setUp("Standard", true);
        ItemStack tape = be.getInventory().getStackInSlot(0).m_41777_();
        // A missing file: the client reports it ended, so the right cassette then plays.
        String missing = dir.resolve("missing.wav").toUri().toString();
        CassetteItem.setUrl(be.getInventory().getStackInSlot(0), missing);
        power(true);
        assertEquals(List.of(missing), plays());
        // The missing file still ends with a report from the client, so the block sends its stop
        // and is not left waiting.
        assertEquals(List.of(""), trackPlaysOut());
        power(false);
        be.getInventory().setStackInSlot(0, tape);
        // Pulsed while no player tracks it, then again with Alice back beside it.
        alice.setPos(5000, 64, 0);
        power(true);
        power(false);
        alice.setPos(0.5, 64, 2.5);
        power(true);
        assertEquals(List.of(url), plays());
        // The only listener leaves mid-track; the world is saved and opened again.
        host.leave(alice);
        // Block entities are reloaded from saved data, and the rising edge below must still start
        // a play.
        host.overworld().reloadBlockEntities();
        alice = host.join("Alice");
        alice.setPos(0.5, 64, 2.5);
        power(false);
        power(true);
        assertEquals(List.of(url), plays());
    }

    @Test
    void noCassettePlaysNothing() throws Exception {
        RedstoneDynamicBlockEntity be = setUp("Override", false);
        power(true);
        power(false);
        power(true);
        assertEquals(List.of(), plays());
        assertFalse(alice.f_8906_.sent.stream().anyMatch(S2CDynamicInit.class::isInstance));
        // Without a cassette no play or init is sent, but the chosen mode is still stored.
        assertEquals(3, be.getMode());
    }
}
