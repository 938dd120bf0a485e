package tornezo.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;
import tornezo.init.ModBlocks;
import tornezo.init.ModItems;
import tornezo.item.CassetteItem;
import tornezo.network.RadioNetwork;
import tornezo.network.RadioNetwork.S2CBoomboxEntityPause;
import tornezo.network.RadioNetwork.S2CBoomboxEntityPlay;
import tornezo.network.RadioNetwork.S2CBoomboxEntityVolume;
import tornezo.network.RadioNetwork.S2CBoomboxRepeat;
import tornezo.network.RadioNetwork.S2CRadioPause;
import tornezo.network.RadioNetwork.S2CRadioPlay;
import tornezo.network.RadioNetwork.S2CRadioSeek;
import tornezo.network.RadioNetwork.S2CRadioVolume;
import tornezo.screen.BoomboxScreen;
import tornezo.screen.RadioScreen;

/** Radio block and boombox, placed and carried, driven from their screens. */
class RadioBoomboxTest {

    Host host;

    @AfterEach
    void stop() { host.stop(); }

    static <T> List<T> got(ServerPlayer p, Class<T> type) {
        return p.f_8906_.sent.stream().filter(type::isInstance).map(type::cast).toList();
    }

    static <T> T last(ServerPlayer p, Class<T> type) {
        List<T> all = got(p, type);
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    static void clear(ServerPlayer... players) {
        for (ServerPlayer p : players) p.f_8906_.sent.clear();
    }

    static void typeInto(Screen s, String field, String text) {
        EditBox box = (EditBox) s.widgets().stream()
                .filter(w -> w instanceof EditBox && w.m_6035_().getString().equals(field)).findFirst().orElseThrow();
        s.m_7522_(box);
        s.type(text);
    }

    static final BlockPos pos = new BlockPos(0, 64, 0);
    ServerPlayer alice, bob, carol;

    /** Alice (the local client) beside pos opens the block she placed there; Bob and Carol stand at the x given. */
    Screen setUp(Path dir, Supplier<Block> block, double bobX, double carolX) {
        host = Host.start(dir);
        alice = host.join("Alice"); bob = host.join("Bob"); carol = host.join("Carol");
        alice.setPos(0.5, 65, 2.5);
        bob.setPos(bobX, 64, 0);
        carol.setPos(carolX, 64, 0);
        host.place(alice, pos, block.get());
        host.use(alice, pos);
        return host.client().f_91080_;
    }

    static ItemStack cassette(String url) {
        ItemStack c = new ItemStack(ModItems.CASSETTE.get());
        CassetteItem.setUrl(c, url);
        return c;
    }

    @Test
    void radioScreenPlaysToTrackingPlayersAndBreakingStops(@TempDir Path dir) {
        Screen s = setUp(dir, ModBlocks.RADIO, 40, 1000); // Carol far beyond the view distance
        assertTrue(s instanceof RadioScreen);

        // Play with an empty URL field sends nothing; a typed URL reaches the tracking players only.
        s.button("Play").m_5691_();
        assertTrue(got(bob, S2CRadioPlay.class).isEmpty());
        typeInto(s, "URL", "file:/nonexistent/radio.wav");
        s.button("Play").m_5691_();
        assertEquals("file:/nonexistent/radio.wav", last(bob, S2CRadioPlay.class).url);
        assertTrue(got(carol, S2CRadioPlay.class).isEmpty());
        assertTrue(((RadioBlockEntity) host.overworld().m_7702_(pos)).isPlaying());

        s.button("Vol +").m_5691_();
        assertEquals(1.1f, last(bob, S2CRadioVolume.class).volume, 1e-4);
        typeInto(s, "Seek time", "1:30");
        s.button("Seek").m_5691_();
        assertEquals(90_000L, last(bob, S2CRadioSeek.class).timeMs);

        // Breaking the playing radio tells the same players to stop.
        clear(bob, carol);
        host.destroy(pos);
        assertEquals("", last(bob, S2CRadioPlay.class).url);
        assertTrue(got(carol, S2CRadioPlay.class).isEmpty());
    }

    @Test
    void boomboxBlockPlaysItsCassetteThenCarriedFollowsTheHolder(@TempDir Path dir) throws InterruptedException {
        // Carol tracks the chunk, but is beyond a carried boombox's 64 blocks.
        Screen s = setUp(dir, ModBlocks.BOOMBOX, 50, 120);
        assertTrue(s instanceof BoomboxScreen);

        // Without a cassette Play is refused.
        s.button("Play").m_5691_();
        assertTrue(got(bob, S2CRadioPlay.class).isEmpty());

        // Shift-click a cassette from the inventory into the boombox slot, then play it.
        alice.m_150109_().m_6836_(9, cassette("file:/nonexistent/tape.wav"));
        alice.f_36096_.m_150399_(1, 0, ClickType.QUICK_MOVE, alice);
        s.button("Play").m_5691_();
        assertEquals("file:/nonexistent/tape.wav", last(bob, S2CRadioPlay.class).url);
        s.button("Pause").m_5691_();
        assertTrue(last(bob, S2CRadioPause.class).paused);
        Thread.sleep(1500); // time spent paused is not played: the seek steps from where it is heard
        s.button("Resume").m_5691_();
        assertFalse(last(bob, S2CRadioPause.class).paused);
        s.button("Vol -").m_5691_();
        assertEquals(0.9f, last(bob, S2CRadioVolume.class).volume, 1e-4);
        s.button("10s >>").m_5691_();
        assertEquals(10_000L, last(bob, S2CRadioSeek.class).timeMs, 500);
        s.button("Repeat: OFF").m_5691_();
        assertTrue(last(bob, S2CBoomboxRepeat.class).blockMode && last(bob, S2CBoomboxRepeat.class).repeat);
        BoomboxBlockEntity be = (BoomboxBlockEntity) host.overworld().m_7702_(pos);
        assertTrue(be.isPlaying() && be.isRepeat());
        s.button("Stop").m_5691_();
        assertEquals("", last(bob, S2CRadioPlay.class).url);
        s.button("Play").m_5691_();

        // Broken while playing: the players are told to stop and it drops with its cassette.
        clear(bob);
        host.destroy(pos);
        assertEquals("", last(bob, S2CRadioPlay.class).url);
        ItemStack boombox = host.overworld().entities().stream().filter(e -> e instanceof ItemEntity)
                .map(e -> ((ItemEntity) e).m_32055_()).findFirst().orElseThrow();
        assertTrue(boombox.m_41720_() == ModBlocks.BOOMBOX.get().m_5456_());
        assertEquals("file:/nonexistent/tape.wav", RadioNetwork.getCassetteUrlFromItem(boombox));

        // Placed again from that stack, the block holds the cassette.
        ItemStack copy = boombox.m_41777_();
        BlockPos pos2 = new BlockPos(0, 64, 4);
        copy.m_41720_().m_6225_(new UseOnContext(host.overworld(), alice, InteractionHand.MAIN_HAND, copy, pos2, Direction.UP));
        assertEquals("file:/nonexistent/tape.wav",
                ((BoomboxBlockEntity) host.overworld().m_7702_(pos2)).getCassetteUrl());

        // Carried: played from the hand, it reaches players within 64 blocks of the holder.
        ItemStack second = boombox.m_41777_();
        alice.m_21008_(InteractionHand.MAIN_HAND, boombox);
        clear(bob, carol);
        host.useItem(alice, InteractionHand.MAIN_HAND);
        s = host.client().f_91080_;
        s.button("Play").m_5691_();
        S2CBoomboxEntityPlay play = last(bob, S2CBoomboxEntityPlay.class);
        assertEquals(alice.m_19879_(), play.entityId);
        assertEquals("file:/nonexistent/tape.wav", play.url);
        assertTrue(got(carol, S2CBoomboxEntityPlay.class).isEmpty());
        s.button("Vol +").m_5691_();
        assertEquals(1.1f, last(bob, S2CBoomboxEntityVolume.class).volume, 1e-4);
        s.button("Pause").m_5691_();
        assertTrue(last(bob, S2CBoomboxEntityPause.class).paused);
        s.button("Resume").m_5691_();
        s.button("Repeat: OFF").m_5691_();
        assertFalse(last(bob, S2CBoomboxRepeat.class).blockMode);
        assertEquals(alice.m_19879_(), last(bob, S2CBoomboxRepeat.class).entityId);

        // A second boombox started from the other hand stops the first.
        alice.m_21008_(InteractionHand.OFF_HAND, second);
        host.useItem(alice, InteractionHand.OFF_HAND);
        host.client().f_91080_.button("Play").m_5691_();
        assertFalse(boombox.m_41783_().m_128471_("boombox_playing"));
        assertTrue(second.m_41783_().m_128471_("boombox_playing"));

        // A player who starts tracking the holder gets the running track.
        ServerPlayer dave = host.join("Dave");
        dave.setPos(3000, 64, 0);
        host.tick();
        dave.setPos(10, 64, 0);
        host.tick();
        assertEquals("file:/nonexistent/tape.wav", last(dave, S2CBoomboxEntityPlay.class).url);

        // Taken out of the inventory, it stops for everyone within a second.
        clear(bob);
        alice.m_21008_(InteractionHand.OFF_HAND, ItemStack.f_41583_);
        host.tick(20);
        assertEquals("", last(bob, S2CBoomboxEntityPlay.class).url);
    }
}
