package tornezo.voice;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Arrays;

import de.maxhenkel.voicechat.standin.VoiceHost;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;
import tornezo.init.ModBlocks;
import tornezo.init.ModItems;
import tornezo.item.WalkieTalkieItem;

/** Voice relays on the voice-chat stand-in: walkie-talkie, station push-to-talk. */
class VoiceRelayTest {

    Host host;

    @AfterEach
    void stop() { host.stop(); }

    static final short[] SPEECH = new short[960 * 3];
    static {
        for (int i = 0; i < SPEECH.length; i++) SPEECH[i] = (short) (6000 * Math.sin(2 * Math.PI * 700 * i / 48000.0));
    }

    static byte[] opus(ServerPlayer p, int n) { return VoiceHost.received(p.m_20148_()).get(n).opus(); }

    static long frames(ServerPlayer p, String kind) {
        return VoiceHost.received(p.m_20148_()).stream().filter(f -> f.kind().equals(kind)).count();
    }

    static void clear(ServerPlayer... ps) {
        for (ServerPlayer p : ps) { VoiceHost.received(p.m_20148_()).clear(); p.f_8906_.sounds.clear(); }
    }

    static ItemStack walkie(float freq) {
        ItemStack w = new ItemStack(ModItems.WALKIE_TALKIE.get());
        WalkieTalkieItem.setFrequency(w, freq);
        return w;
    }

    static ServerPlayer joinAt(Host host, String name, double x, ItemStack held) {
        ServerPlayer p = host.join(name);
        p.setPos(x, 64, 0.5);
        p.m_21008_(InteractionHand.MAIN_HAND, held);
        VoiceHost.connect(p);
        return p;
    }

    static Screen open(Host host, ServerPlayer p, BlockPos pos) {
        host.use(p, pos);
        return host.client().f_91080_;
    }

    @Test
    void walkiePushToTalkReachesTheFrequencyInRangeWithClicks(@TempDir Path dir) {
        host = Host.start(dir);
        ServerPlayer alice = joinAt(host, "Alice", 0.5, ItemStack.f_41583_);
        ServerPlayer bob = joinAt(host, "Bob", 300, walkie(145f));     // same frequency, in range
        ServerPlayer carol = joinAt(host, "Carol", 40, walkie(150f));  // other frequency
        ServerPlayer dave = joinAt(host, "Dave", 400, walkie(145f));   // beyond 384 blocks
        ServerPlayer erin = joinAt(host, "Erin", -30, ItemStack.f_41583_); // beside a loudspeaker

        // A loudspeaker set to VHF 145 from its screen (OFF → VHF starts at 130, 30 steps of 0.5).
        BlockPos ls = new BlockPos(-30, 64, 3);
        alice.setPos(-30.5, 64, 1.5);
        host.place(alice, ls, ModBlocks.LOUDSPEAKER.get());
        Screen s = open(host, alice, ls);
        s.button("OFF").m_5691_();
        for (int i = 0; i < 30; i++) s.button(">").m_5691_();
        s.m_7379_();
        alice.setPos(0.5, 64, 0.5);

        // Push-to-talk as the client does it: the item's use sends the start and shows TX on the HUD.
        ItemStack own = walkie(145f);
        alice.m_21008_(InteractionHand.MAIN_HAND, own);
        Minecraft mc = host.client();
        clear(alice, bob, carol, dave, erin);
        own.m_41720_().m_7203_(mc.f_91073_, mc.f_91074_, InteractionHand.MAIN_HAND);
        assertTrue(mc.renderHud().text().contains("TX 145.0 MHz"));
        assertTrue(bob.f_8906_.sounds.contains("glaidens_radio_mod:walkie_ptt_start"));
        assertTrue(alice.f_8906_.sounds.contains("glaidens_radio_mod:walkie_ptt_start"));
        assertFalse(carol.f_8906_.sounds.contains("glaidens_radio_mod:walkie_ptt_start"));

        VoiceHost.speak(alice, SPEECH);
        assertEquals(3, frames(bob, "static"));
        assertEquals(0, frames(carol, "static") + frames(dave, "static") + frames(alice, "static"));
        assertEquals(3, frames(erin, "locational"));

        // Release: the end click on the same frequency, and nothing more goes out.
        own.m_41720_().m_5551_(own, mc.f_91073_, mc.f_91074_, 0);
        assertFalse(mc.renderHud().text().contains("TX"));
        assertTrue(bob.f_8906_.sounds.contains("glaidens_radio_mod:walkie_ptt_end"));
        clear(bob, erin);
        VoiceHost.speak(alice, SPEECH);
        assertEquals(0, frames(bob, "static") + frames(erin, "locational"));
    }

    @Test
    void stationPushToTalkInFmAndVhfEndsOnReleaseBreakAndLogout(@TempDir Path dir) {
        host = Host.start(dir);
        BlockPos st = new BlockPos(0, 64, 0), rx = new BlockPos(60, 64, 0), hq = new BlockPos(-60, 64, 0);
        ServerPlayer alice = joinAt(host, "Alice", 0.5, ItemStack.f_41583_);
        ServerPlayer frank = joinAt(host, "Frank", 60.5, ItemStack.f_41583_); // beside an FM receiver
        ServerPlayer gina = joinAt(host, "Gina", -60.5, ItemStack.f_41583_);  // beside a high-quality one
        ServerPlayer bob = joinAt(host, "Bob", 200, walkie(130f));          // VHF listener
        alice.setPos(0.5, 64, 2.5);
        host.place(alice, st, ModBlocks.RADIO_STATION.get());
        host.place(alice, rx, ModBlocks.RADIO_RECEIVER.get()); // all start on FM 88.0
        host.place(alice, hq, ModBlocks.HIGH_QUALITY_RADIO_RECEIVER.get());

        // FM: V held on the station screen reaches the players around the FM receiver, and
        // stops on release.
        Screen s = open(host, alice, st);
        s.m_7933_(86, 0, 0);
        VoiceHost.speak(alice, SPEECH);
        assertEquals(3, frames(frank, "locational"));
        assertEquals(0, frames(bob, "static"));
        // The high-quality receiver gets the voice unfiltered, the standard one the filtered copy.
        assertEquals(3, frames(gina, "locational"));
        assertFalse(Arrays.equals(opus(frank, 0), opus(gina, 0)));
        s.m_7920_(86, 0, 0);
        assertNull(RadioStationManager.getPtt(alice.m_20148_()));
        clear(frank);
        VoiceHost.speak(alice, SPEECH);
        assertEquals(0, frames(frank, "locational"));

        // VHF (the mode button, 130.0): players listening on their walkie get it.
        s.button("FM").m_5691_();
        s.m_7933_(86, 0, 0);
        VoiceHost.speak(alice, SPEECH);
        assertEquals(3, frames(bob, "static"));
        assertEquals(0, frames(frank, "locational"));

        // Breaking the station ends the push-to-talk.
        host.destroy(st);
        assertNull(RadioStationManager.getPtt(alice.m_20148_()));
        clear(bob);
        VoiceHost.speak(alice, SPEECH);
        assertEquals(0, frames(bob, "static"));

        // Logging out ends it too.
        host.place(alice, st, ModBlocks.RADIO_STATION.get());
        open(host, alice, st).m_7933_(86, 0, 0);
        assertEquals(st, RadioStationManager.getPtt(alice.m_20148_()).pos);
        host.leave(alice);
        assertNull(RadioStationManager.getPtt(alice.m_20148_()));
    }

    @Test
    void microphoneGoesOutThroughItsTransmitterAndLoudspeakerRelaysFm(@TempDir Path dir) {
        host = Host.start(dir);
        BlockPos tx = new BlockPos(0, 64, 0), mic = tx.m_7494_(), rx = new BlockPos(10, 64, 0),
                ls = new BlockPos(0, 64, 6), hq = new BlockPos(-30, 64, 0);
        ServerPlayer alice = joinAt(host, "Alice", 0.5, ItemStack.f_41583_);
        ServerPlayer bob = joinAt(host, "Bob", 40, ItemStack.f_41583_);  // hears the receiver, 30 blocks off
        ServerPlayer gina = joinAt(host, "Gina", -60, ItemStack.f_41583_); // hears only the high-quality one
        alice.setPos(0.5, 64, 3);
        // A playing transmitter (a cassette put in through its playlist screen), a tower and a
        // powered FM receiver on its frequency (all on 88.0).
        host.place(alice, tx, ModBlocks.RADIO_TRANSMITTER.get());
        host.place(alice, new BlockPos(0, 70, 0), ModBlocks.RADIO_TOWER.get());
        host.place(alice, rx, ModBlocks.RADIO_RECEIVER.get());
        ((tornezo.block.RadioReceiverBlockEntity) host.overworld().m_7702_(rx)).setPowered(true);
        host.place(alice, hq, ModBlocks.HIGH_QUALITY_RADIO_RECEIVER.get());
        ((tornezo.block.RadioReceiverBlockEntity) host.overworld().m_7702_(hq)).setPowered(true);
        open(host, alice, tx).button("Playlist").m_5691_();
        ItemStack tape = new ItemStack(ModItems.CASSETTE.get());
        tornezo.item.CassetteItem.setUrl(tape, "file:/nonexistent/show.ogg");
        alice.f_36096_.f_38839_.get(0).m_5852_(tape);
        host.client().f_91080_.button("< Back").m_5691_();
        host.client().f_91080_.button("Play").m_5691_();
        host.client().f_91080_.m_7379_();

        // A loudspeaker switched to FM from its screen relays the covering transmitter.
        host.place(alice, ls, ModBlocks.LOUDSPEAKER.get());
        Screen s = open(host, alice, ls);
        s.button("OFF").m_5691_();
        s.button("VHF").m_5691_();
        s.m_7379_();
        host.tick(21);
        assertTrue(bob.f_8906_.sent.stream().anyMatch(m -> m instanceof tornezo.network.RadioNetwork.S2CRadioSignal sig
                && sig.receiverPos.equals(ls) && sig.url.equals("file:/nonexistent/show.ogg")));

        // The microphone on the transmitter, switched on, takes Alice's voice to the receiver.
        host.place(alice, mic, ModBlocks.MICROPHONE.get());
        host.use(alice, mic);
        clear(bob, gina);
        VoiceHost.speak(alice, SPEECH);
        assertTrue(frames(bob, "locational") >= 3);
        // Each packet reaches the receivers before the loudspeaker: Bob's first frame is the
        // standard receiver's filtered copy, his second the loudspeaker's unfiltered one, which
        // the high-quality receiver gets too.
        assertArrayEquals(opus(bob, 1), opus(gina, 0));
        // Switched off, nothing more goes out.
        host.use(alice, mic);
        clear(bob);
        VoiceHost.speak(alice, SPEECH);
        assertEquals(0, frames(bob, "locational"));
    }
}
