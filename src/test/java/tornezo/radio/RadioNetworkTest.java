/*
 * Checks the radio network end to end: a transmitter broadcasts its cassette's URL, towers relay
 * it within a radius set by the radioTowerRange game rule or by a smart tower's own setting, and
 * powered receivers, carried receivers and the scanner turn that into packets for nearby players.
 * Each test starts a fresh Host, builds its layout with transmitter and powerAndTuneUp, advances
 * server ticks and then inspects what each player was sent through got. Because got returns
 * everything sent since the player joined, counts are cumulative unless a test clears the sent
 * list first. Weather and depth attenuation is read directly from RadioFrequencyManager.
 */
package tornezo.radio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;
import tornezo.block.RadioTransmitterBlockEntity;
import tornezo.block.SmartRadioTowerBlock;
import tornezo.block.SmartRadioTowerBlockEntity;
import tornezo.init.ModBlocks;
import tornezo.init.ModItems;
import tornezo.item.CassetteItem;
import tornezo.network.RadioNetwork.S2CPlayerRadioSignal;
import tornezo.network.RadioNetwork.S2CPlayerRadioSignalStop;
import tornezo.network.RadioNetwork.S2CRadioConnectedPulse;
import tornezo.network.RadioNetwork.S2CRadioInfo;
import tornezo.network.RadioNetwork.S2CRadioSignal;
import tornezo.network.RadioNetwork.S2CRadioSignalStop;
import tornezo.network.RadioNetwork.S2CReceiverNoise;
import tornezo.network.RadioNetwork.S2CScannerData;

/** Towers, receivers, the carried receiver, the scanner and the tower range rule. */
class RadioNetworkTest {

    /**
     * The tests only compare this URL verbatim as it travels from cassette to signal packets.
     */
    static final String URL = "file:/nonexistent/song.ogg";

    /**
     * Same filter as the cassette tests: matching messages in send order, cumulative since join.
     */
    static <T> List<T> got(ServerPlayer p, Class<T> type) {
        return p.f_8906_.sent.stream().filter(type::isInstance).map(type::cast).toList();
    }

    Host host;

    @AfterEach
    void stop() { host.stop(); }

    static Screen screen(Host host) { return host.client().f_91080_; }

    /** The n-th button (from 0) whose label reads {@code label}. */
    static Button button(Host host, String label, int n) {
        // n counts down on each label match, so n 0 returns the first matching button and n 1 the
        // second; the smart tower screen has two "<" buttons and index 1 adjusts its radius.
        for (AbstractWidget w : screen(host).widgets())
            if (w instanceof Button b && b.m_6035_().getString().equals(label) && n-- == 0) return b;
        // Running out of matches fails the test with the label in the message.
        throw new AssertionError("no button " + label);
    }

    /** A transmitter at pos on the air with one named cassette, at freq. */
    static RadioTransmitterBlockEntity transmitter(Host host, ServerPlayer p, BlockPos pos, float freq, String station) {
        host.place(p, pos, ModBlocks.RADIO_TRANSMITTER.get());
        RadioTransmitterBlockEntity tx = (RadioTransmitterBlockEntity) host.overworld().m_7702_(pos);
        ItemStack cassette = new ItemStack(ModItems.CASSETTE.get());
        CassetteItem.setUrl(cassette, URL);
        cassette.m_41714_(Component.m_237113_("Song"));
        // The cassette gets the URL and the track name "Song" in slot 0 before frequency, station
        // name and playback are set, so every later packet can be checked against them.
        tx.getInventory().setStackInSlot(0, cassette);
        tx.setFrequency(freq);
        tx.setStationName(station);
        tx.startPlaying();
        return tx;
    }

    /** Standing at the receiver, opens its screen, switches it on and tunes it one step up. */
    static void powerAndTuneUp(Host host, ServerPlayer p, BlockPos rx) {
        // Stands two blocks along z from the receiver, centred on its x, before using it.
        p.setPos(rx.m_123341_() + 0.5, rx.m_123342_(), rx.m_123343_() + 2);
        host.use(p, rx);
        // The power button's label shows the current state, so pressing "OFF" switches the
        // receiver on; one ">" step then lands on 88.1, as the data packet check in the first test
        // confirms.
        button(host, "OFF", 0).m_5691_();
        button(host, ">", 0).m_5691_();
        // Closes the screen so the next use opens a fresh one.
        screen(host).m_7379_();
    }

    @Test
    void receiversFollowTheTowerChainAndTheRangeRule(@TempDir Path dir) {
        host = Host.start(dir);
        ServerPlayer alice = host.join("Alice");
        ServerPlayer bob = host.join("Bob");
        host.command("gamerule radioTowerRange 300");
        // Range 300, laid out along x: transmitter at 0, towers at 100 and 350 (250 apart), r1 at
        // 600 (250 from the second tower), r2 at 1000 (650 away, out of reach) and r3 at 590,
        // placed but never powered.
        BlockPos r1 = new BlockPos(600, 64, 0), r2 = new BlockPos(1000, 64, 0), r3 = new BlockPos(590, 64, 0);
        transmitter(host, alice, new BlockPos(0, 64, 0), 88.1f, "Chain FM");
        host.place(alice, new BlockPos(100, 64, 0), ModBlocks.RADIO_TOWER.get());
        host.place(alice, new BlockPos(350, 64, 0), ModBlocks.RADIO_TOWER.get()); // fed by the first
        host.place(alice, r1, ModBlocks.RADIO_RECEIVER.get());
        host.place(alice, r2, ModBlocks.HIGH_QUALITY_RADIO_RECEIVER.get());
        host.place(alice, r3, ModBlocks.RADIO_RECEIVER.get());
        powerAndTuneUp(host, alice, r1);
        // The player beside it is sent the receiver's new tuning.
        assertTrue(got(alice, ClientboundBlockEntityDataPacket.class).stream().anyMatch(p -> p.pos().equals(r1)
                && p.tag().m_128457_("frequency") == 88.1f && p.tag().m_128471_("powered")));
        powerAndTuneUp(host, alice, r2);
        // Alice stands at r1 and Bob at r2 so each is sent the packets for the receiver beside
        // them; 21 ticks is just over a second.
        alice.setPos(600, 64, 0);
        bob.setPos(1000, 64, 0);
        host.tick(21);

        // In reach of the chain: the song, with station and track.
        S2CRadioSignal sig = got(alice, S2CRadioSignal.class).stream().filter(m -> m.receiverPos.equals(r1)).findFirst().orElseThrow();
        assertEquals(URL, sig.url);
        // The signal still names the original transmitter after two tower hops.
        assertEquals(new BlockPos(0, 64, 0), sig.transmitterPos);
        assertTrue(got(alice, S2CRadioInfo.class).stream().anyMatch(m -> m.receiverPos.equals(r1)
                && m.stationName.equals("Chain FM") && m.trackName.equals("Song")));
        // Out of reach: full static and no song.
        assertTrue(got(bob, S2CRadioSignal.class).stream().noneMatch(m -> m.receiverPos.equals(r2)));
        // Reducing to the last noise message for r2 checks its latest state, not an earlier one.
        S2CReceiverNoise noise = got(bob, S2CReceiverNoise.class).stream().filter(m -> m.pos.equals(r2)).reduce((a, b) -> b).orElseThrow();
        assertTrue(noise.active);
        assertEquals(1f, noise.mixRatio);
        // Unpowered: neither song nor static.
        assertTrue(got(alice, S2CRadioSignal.class).stream().noneMatch(m -> m.receiverPos.equals(r3)));
        // r3 may still be sent noise messages, but none of them active.
        assertTrue(got(alice, S2CReceiverNoise.class).stream().filter(m -> m.pos.equals(r3)).noneMatch(m -> m.active));

        // The game rule widens every tower within a second: the far receiver now gets the song.
        host.command("gamerule radioTowerRange 700");
        host.tick(20);
        assertEquals(700, RadioConfig.getTowerBaseRadius());
        assertTrue(got(bob, S2CRadioSignal.class).stream().anyMatch(m -> m.receiverPos.equals(r2) && m.url.equals(URL)));

        // Back to 300: the far receiver drops out; then breaking the second tower cuts the chain to the near one.
        host.command("gamerule radioTowerRange 300");
        // At 300 again, r2 is 650 away and is sent a stop.
        host.tick(20);
        assertTrue(got(bob, S2CRadioSignalStop.class).stream().anyMatch(m -> m.receiverPos.equals(r2)));
        // Cleared so the stop checked next can only come from breaking the tower.
        alice.f_8906_.sent.clear();
        // Without the tower at 350, r1 is 500 from the tower at 100, beyond 300, so it loses the
        // signal.
        host.destroy(new BlockPos(350, 64, 0));
        host.tick(20);
        assertTrue(got(alice, S2CRadioSignalStop.class).stream().anyMatch(m -> m.receiverPos.equals(r1)));
    }

    @Test
    void smartTowerScreenSetsFrequencyAndRangeAndConnectedFollows(@TempDir Path dir) {
        host = Host.start(dir);
        ServerPlayer alice = host.join("Alice");
        host.command("gamerule radioTowerRange 300");
        // The smart tower at 200 sits 200 from the transmitter and 250 from the receiver at 450,
        // both inside 300.
        BlockPos sp = new BlockPos(200, 64, 0), rx = new BlockPos(450, 64, 0);
        transmitter(host, alice, new BlockPos(0, 64, 0), 88.1f, "Smart FM");
        host.place(alice, sp, ModBlocks.SMART_RADIO_TOWER.get());
        host.place(alice, rx, ModBlocks.RADIO_RECEIVER.get());
        powerAndTuneUp(host, alice, rx);
        alice.setPos(200.5, 64, 2); // at the tower, 250 blocks from the receiver
        host.tick(21);
        // On 88.0 the tower does not carry 88.1.
        assertFalse(host.overworld().m_8055_(sp).m_61143_(SmartRadioTowerBlock.CONNECTED));
        assertTrue(got(alice, S2CRadioSignal.class).isEmpty());

        host.use(alice, sp);
        // One step up matches the transmitter's 88.1; the tower entity, block state, connected
        // pulse and receiver signal must all follow within 20 ticks.
        button(host, ">", 0).m_5691_();
        host.tick(20);
        SmartRadioTowerBlockEntity tower = (SmartRadioTowerBlockEntity) host.overworld().m_7702_(sp);
        assertEquals(88.1f, tower.getFrequency());
        assertTrue(host.overworld().m_8055_(sp).m_61143_(SmartRadioTowerBlock.CONNECTED));
        assertTrue(got(alice, S2CRadioConnectedPulse.class).stream().anyMatch(m -> m.pos.equals(sp)));
        assertTrue(got(alice, S2CRadioSignal.class).stream().anyMatch(m -> m.receiverPos.equals(rx)));

        // Radius 300 -> 200 in two steps: the receiver 250 blocks away drops out.
        button(host, "<", 1).m_5691_();
        button(host, "<", 1).m_5691_();
        host.tick(20);
        assertEquals(200, tower.getRadius());
        assertTrue(got(alice, S2CRadioSignalStop.class).stream().anyMatch(m -> m.receiverPos.equals(rx)));

        // The transmitter stops: the tower is no longer connected.
        ((RadioTransmitterBlockEntity) host.overworld().m_7702_(new BlockPos(0, 64, 0))).stopPlaying();
        host.tick(20);
        assertFalse(host.overworld().m_8055_(sp).m_61143_(SmartRadioTowerBlock.CONNECTED));
    }

    @Test
    void portableReceiverPlaysWhereTheHolderStands(@TempDir Path dir) {
        host = Host.start(dir);
        ServerPlayer alice = host.join("Alice");
        ServerPlayer bob = host.join("Bob");
        // Bob at x 55 stands five blocks from the carrier at x 50 to check what a bystander is
        // sent.
        bob.setPos(55, 64, 0); // beside the holder
        RadioTransmitterBlockEntity tx = transmitter(host, alice, new BlockPos(0, 64, 0), 88.1f, "Pocket FM");
        // A tower just above the transmitter relays to the carrier at x 50 under the default
        // range.
        host.place(alice, new BlockPos(0, 70, 0), ModBlocks.RADIO_TOWER.get());
        alice.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModBlocks.RADIO_RECEIVER.get().m_5456_()));
        alice.setPos(50, 64, 0);

        host.useItem(alice, InteractionHand.MAIN_HAND);
        // Pressing ">" before "OFF" checks that tuning while off is stored on the stack, as the
        // receiver_freq tag read below shows.
        button(host, ">", 0).m_5691_(); // tuned while off: kept on the stack
        button(host, "OFF", 0).m_5691_();
        host.tick(21);
        S2CPlayerRadioSignal sig = got(alice, S2CPlayerRadioSignal.class).get(0);
        // The signal is addressed to the carrying player's entity id rather than a block position.
        assertEquals(alice.m_19879_(), sig.entityId);
        assertEquals(URL, sig.url);
        assertEquals(88.1f, alice.m_21205_().m_41783_().m_128457_("receiver_freq"));

        // Carried out of reach: the song stops.
        alice.setPos(5000, 64, 0);
        host.tick(20);
        // At x 5000 the carrier is out of reach: one stop. Back at x 50 it plays again, bringing
        // the cumulative signal count to 2.
        assertEquals(1, got(alice, S2CPlayerRadioSignalStop.class).size());
        alice.setPos(50, 64, 0);
        host.tick(20);
        assertEquals(2, got(alice, S2CPlayerRadioSignal.class).size());

        // A silenced transmitter is static here too.
        tx.setSilenced(true);
        host.tick(20);
        // Silencing the transmitter sends a second stop, so the cumulative count is 2.
        assertEquals(2, got(alice, S2CPlayerRadioSignalStop.class).size());

        // Switched off from the screen while playing: no longer on the network, and the player
        // beside the holder stops hearing it too.
        tx.setSilenced(false);
        host.tick(20);
        // Bob's history is cleared after unsilencing so exactly one stop is counted; pressing "ON"
        // switches the receiver off and empties the player receiver list.
        bob.f_8906_.sent.clear();
        button(host, "ON", 0).m_5691_();
        assertTrue(RadioFrequencyManager.get().getAllPlayerReceivers().isEmpty());
        assertEquals(1, got(bob, S2CPlayerRadioSignalStop.class).size());
    }

    @Test
    void scannerListsOnlyPlayingTransmittersWithin2000Blocks(@TempDir Path dir) {
        host = Host.start(dir);
        ServerPlayer alice = host.join("Alice");
        // Near FM is 100 away, Far FM 2500 away (beyond 2000) and Off FM 50 away but stopped, so
        // only Near FM may be listed.
        transmitter(host, alice, new BlockPos(100, 64, 0), 95.5f, "Near FM");
        transmitter(host, alice, new BlockPos(2500, 64, 0), 96.0f, "Far FM");
        transmitter(host, alice, new BlockPos(0, 64, 50), 97.0f, "Off FM").stopPlaying();
        alice.setPos(0, 64, 0);
        host.tick(21);
        // Nothing is sent while the scanner is not held.
        assertTrue(got(alice, S2CScannerData.class).isEmpty()); // not held

        // Holding it in the off hand is enough to start the data.
        alice.m_21008_(InteractionHand.OFF_HAND, new ItemStack(ModItems.FREQUENCY_SCANNER.get()));
        host.tick(20);
        List<S2CScannerData.Entry> entries = got(alice, S2CScannerData.class).get(0).entries;
        assertEquals(1, entries.size());
        assertEquals("Near FM", entries.get(0).station);
        assertEquals(95.5f, entries.get(0).freq);
        // The HUD line shows frequency, station and position, separated by two spaces.
        String hud = host.client().renderHud().text();
        assertTrue(hud.contains("95.5 FM  Near FM  (100, 64, 0)"), hud);
        assertFalse(hud.contains("Far FM"));
    }

    @Test
    void weatherAndDepthWeakenTheSignal(@TempDir Path dir) {
        host = Host.start(dir);
        RadioFrequencyManager mgr = RadioFrequencyManager.get();
        BlockPos surface = new BlockPos(0, 64, 0);
        // A surface position in clear weather gives factor 1; at y 10 the factor drops below 0.5;
        // after setWeather(true, true) the same surface position gives 0.7, all at 88 MHz.
        assertEquals(1f, mgr.getEnvAttenuation(host.overworld(), surface, 88f));
        assertTrue(mgr.getEnvAttenuation(host.overworld(), new BlockPos(0, 10, 0), 88f) < 0.5f);
        host.overworld().setWeather(true, true);
        assertEquals(0.7f, mgr.getEnvAttenuation(host.overworld(), surface, 88f));
    }
}
