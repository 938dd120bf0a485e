package tornezo.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;
import tornezo.init.ModBlocks;
import tornezo.init.ModItems;
import tornezo.item.CassetteItem;
import tornezo.network.RadioNetwork;
import tornezo.network.RadioNetwork.S2CRadioInfo;
import tornezo.network.RadioNetwork.S2CRadioSignal;
import tornezo.network.RadioNetwork.S2CRadioSignalStop;
import tornezo.network.RadioNetwork.S2CReceiverNoise;
import tornezo.radio.RadioFrequencyManager;
import tornezo.screen.RadioTransmitterMenu;
import tornezo.screen.TransmitterPlaylistMenu;

/** The transmitter and its playlist, driven from its screens as a player would. */
class RadioTransmitterTest {

    static final BlockPos TX = new BlockPos(0, 64, 0), RX = new BlockPos(10, 64, 0);

    Host host;

    @AfterEach
    void stop() { host.stop(); }

    static <T> List<T> got(ServerPlayer p, Class<T> type) {
        return p.f_8906_.sent.stream().filter(type::isInstance).map(type::cast).toList();
    }

    static ItemStack cassette(String name) {
        ItemStack c = new ItemStack(ModItems.CASSETTE.get());
        CassetteItem.setUrl(c, "file:/nonexistent/" + name + ".ogg");
        c.m_41714_(Component.m_237113_(name));
        return c;
    }

    static void press(Host host, String label) {
        host.client().f_91080_.button(label).m_5691_();
    }

    /** What a client sends when a track it plays ends (after a seek, so it is past the start). */
    static void trackEnds() {
        RadioNetwork.CHANNEL.sendToServer(new RadioNetwork.C2STransmitterSeek(TX, 5000));
        RadioNetwork.CHANNEL.sendToServer(new RadioNetwork.C2STransmitterTrackEnd(TX));
    }

    /** A transmitter with cassettes in playlist slots 1 and 3 (put there through the playlist screen), a tower and a powered receiver. */
    static RadioTransmitterBlockEntity setUp(Host host, ServerPlayer alice) {
        host.place(alice, TX, ModBlocks.RADIO_TRANSMITTER.get());
        host.place(alice, new BlockPos(0, 70, 0), ModBlocks.RADIO_TOWER.get());
        host.place(alice, RX, ModBlocks.RADIO_RECEIVER.get());
        ((RadioReceiverBlockEntity) host.overworld().m_7702_(RX)).setPowered(true);
        alice.setPos(0.5, 64, 3);
        host.use(alice, TX);
        press(host, "Playlist");
        TransmitterPlaylistMenu playlist = (TransmitterPlaylistMenu) alice.f_36096_;
        playlist.f_38839_.get(1).m_5852_(cassette("One"));
        playlist.f_38839_.get(3).m_5852_(cassette("Two"));
        press(host, "< Back");
        return (RadioTransmitterBlockEntity) host.overworld().m_7702_(TX);
    }

    @Test
    void playFromTheScreenReachesACoveringReceiver(@TempDir Path dir) {
        host = Host.start(dir);
        ServerPlayer alice = host.join("Alice");
        RadioTransmitterBlockEntity tx = setUp(host, alice);
        press(host, "Play");
        host.tick(21);
        assertTrue(tx.isPlaying());
        assertEquals(1, tx.getCurrentIndex()); // the first cassette, past the empty slot 0
        S2CRadioSignal sig = got(alice, S2CRadioSignal.class).get(0);
        assertEquals(RX, sig.receiverPos);
        assertEquals("file:/nonexistent/One.ogg", sig.url);
        assertEquals(TX, sig.transmitterPos);
        // The sync came back into the open screen.
        assertTrue(((RadioTransmitterMenu) host.client().f_91074_.f_36096_).isPlaying());
        assertTrue(host.client().renderScreen().text().contains("#2 One"));

        // Station name from the screen; the receiver shows it with the track.
        host.client().f_91080_.widgets().stream().filter(w -> w instanceof net.minecraft.client.gui.components.EditBox)
                .map(w -> (net.minecraft.client.gui.components.EditBox) w).findFirst().orElseThrow().m_94144_("Pirate FM");
        press(host, "Set");
        press(host, "|<"); // skip back wraps to the last cassette, and the receiver follows
        host.tick(20);
        assertEquals(3, tx.getCurrentIndex());
        assertTrue(got(alice, S2CRadioInfo.class).stream().anyMatch(m -> m.stationName.equals("Pirate FM") && m.trackName.equals("Two")));
        press(host, ">|");
        assertEquals(1, tx.getCurrentIndex());

        // Silence: static without the song, station still shown.
        alice.f_8906_.sent.clear();
        press(host, "OFF"); // the first switch is silence
        host.tick(20);
        assertTrue(tx.isSilenced());
        assertEquals(1, got(alice, S2CRadioSignalStop.class).size());
        assertTrue(got(alice, S2CRadioSignal.class).isEmpty());
        assertTrue(got(alice, S2CRadioInfo.class).stream().anyMatch(m -> m.stationName.equals("Pirate FM") && m.trackName.isEmpty()));
        host.use(alice, TX); // reopened, the switch shows ON and one press ends the silence
        press(host, "ON");
        assertFalse(tx.isSilenced());

        // Broken: off the network, and the receiver stops.
        alice.f_8906_.sent.clear();
        host.destroy(TX);
        host.tick(20);
        assertNull(RadioFrequencyManager.get().getTransmitter(TX));
        assertTrue(got(alice, S2CReceiverNoise.class).stream().anyMatch(m -> m.active && m.mixRatio == 1f));
    }

    @Test
    void trackEndsMoveOnStopOrWrapAndStateSurvivesReload(@TempDir Path dir) {
        host = Host.start(dir);
        ServerPlayer alice = host.join("Alice");
        RadioTransmitterBlockEntity tx = setUp(host, alice);
        press(host, "Play");

        // A track end moves to the next cassette; the same end reported again at once is ignored.
        trackEnds();
        RadioNetwork.CHANNEL.sendToServer(new RadioNetwork.C2STransmitterTrackEnd(TX));
        assertEquals(3, tx.getCurrentIndex());
        assertTrue(tx.isPlaying());
        // Past the last without repeat: stopped, back on the first cassette.
        trackEnds();
        assertFalse(tx.isPlaying());
        assertEquals(1, tx.getCurrentIndex());
        // With repeat the playlist wraps and keeps playing.
        press(host, "Play");
        host.client().f_91080_.button("OFF").m_5691_(); // silence: now ON
        host.client().f_91080_.button("OFF").m_5691_(); // repeat
        trackEnds();
        trackEnds();
        assertTrue(tx.isPlaying() && tx.isRepeat());
        assertEquals(1, tx.getCurrentIndex());
        press(host, ">");
        press(host, "+"); // 1.0 is the top: stays
        press(host, "-");
        assertEquals(88.1f, tx.getFrequency());
        assertEquals(0.9f, tx.getVolume(), 1e-6);
        long start = tx.getStartTime();

        // Save and load: playlist and settings come back, still on the air.
        tx.setStationName("Loop FM");
        host.overworld().reloadBlockEntities();
        RadioTransmitterBlockEntity back = (RadioTransmitterBlockEntity) host.overworld().m_7702_(TX);
        assertTrue(back != tx && back.isPlaying() && back.isRepeat() && back.isSilenced());
        assertEquals(1, back.getCurrentIndex());
        assertEquals(start, back.getStartTime());
        assertEquals(88.1f, back.getFrequency());
        assertEquals(0.9f, back.getVolume(), 1e-6);
        assertEquals("Loop FM", back.getStationName());
        assertEquals("Two", back.getInventory().getStackInSlot(3).m_41786_().getString());
        RadioFrequencyManager.TransmitterInfo info = RadioFrequencyManager.get().getTransmitter(TX);
        assertTrue(info.playing && info.silenced);
        assertEquals("file:/nonexistent/One.ogg", info.url);
        assertEquals("Loop FM", info.stationName);
    }
}
