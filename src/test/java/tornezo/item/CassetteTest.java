/*
 * Exercises the cassette recorder, audio uploads, the dye recipe and the cassette holder end to
 * end through a Host that runs a server and a client rooted in a temporary folder. Each test
 * starts its own host and the AfterEach hook stops it, so worlds and upload folders never carry
 * over between tests. Screens are driven the way a player would drive them: type fills a text
 * field found by its label, press clicks a button found by its label, and got reads back what the
 * server sent a player. craft asks the server's own recipe lookup what a grid yields.
 */
package tornezo.item;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReference;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.TransientCraftingContainer;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.storage.LevelResource;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;
import tornezo.audio.AudioFileStorage;
import tornezo.init.ModBlocks;
import tornezo.init.ModItems;
import tornezo.network.RadioNetwork;
import tornezo.screen.CassetteHolderMenu;

/** Recorder, uploads, dye recipe and holder, used as a player would. */
class CassetteTest {

    static final BlockPos REC = new BlockPos(0, 64, 0);

    /**
     * Assigned at the start of every test; stop relies on it being set.
     */
    Host host;

    @AfterEach
    void stop() { host.stop(); }

    /**
     * Keeps only recorded outgoing messages of the given type, in send order, so size checks count
     * every match since the player joined.
     */
    static <T> List<T> got(ServerPlayer p, Class<T> type) {
        return p.f_8906_.sent.stream().filter(type::isInstance).map(type::cast).toList();
    }

    /**
     * Uses the first widget on the open client screen whose label text equals field; orElseThrow
     * fails the test if no such field exists.
     */
    void type(String field, String text) {
        ((net.minecraft.client.gui.components.EditBox) host.client().f_91080_.widgets().stream()
                .filter(w -> w.m_6035_().getString().equals(field)).findFirst().orElseThrow()).m_94144_(text);
    }

    /**
     * Needs a screen already open on the client, as after host.use or host.useItem.
     */
    void press(String label) { host.client().f_91080_.button(label).m_5691_(); }

    @Test
    void recorderWritesUrlAndNameAndAnEmptySlotRecordsNothing(@TempDir Path dir) {
        host = Host.start(dir);
        ServerPlayer alice = host.join("Alice");
        alice.setPos(0.5, 64, 2.5);
        host.place(alice, REC, ModBlocks.CASSETTE_RECORDER.get());
        alice.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        host.use(alice, REC);
        // Slot 0 of the menu opened by using the recorder is read directly by the checks below.
        var slot = alice.f_36096_.f_38839_.get(0);
        type("URL", "https://127.0.0.1/song.ogg");
        type("Name", "Song");
        // This first press comes before any cassette is put in slot 0, so the checks right after
        // cover recording into an empty slot.
        press("Record");
        assertFalse(slot.m_6657_());
        assertFalse(slot.m_5857_(new ItemStack(ModItems.SPEAKER.get())));

        slot.m_5852_(new ItemStack(ModItems.CASSETTE.get()));
        // Second press with a cassette now in the slot; the stack read back must carry the typed
        // URL and use the typed name as its display name.
        press("Record");
        ItemStack cassette = slot.m_7993_();
        assertEquals("https://127.0.0.1/song.ogg", CassetteItem.getUrl(cassette));
        assertEquals("Song", cassette.m_41786_().getString());
    }

    @Test
    void uploadLandsInTheWorldFolderAndComesBackInChunks(@TempDir Path dir, @TempDir Path home) throws Exception {
        host = Host.start(dir);
        ServerPlayer alice = host.join("Alice");
        alice.setPos(0.5, 64, 2.5);
        host.place(alice, REC, ModBlocks.CASSETTE_RECORDER.get());
        host.use(alice, REC);
        alice.f_36096_.f_38839_.get(0).m_5852_(new ItemStack(ModItems.CASSETTE.get()));
        // Random(1) makes the 70,000 bytes identical on every run, and the size is large enough to
        // need several chunks.
        byte[] data = new byte[70_000];
        new Random(1).nextBytes(data);
        // The space in the file name checks that the cassette's display name keeps the original
        // name, while the stored name is derived from the URL.
        Path wav = Files.write(home.resolve("my song.wav"), data);
        type("File", wav.toString());
        press("Upload");

        ItemStack cassette = alice.f_36096_.f_38839_.get(0).m_7993_();
        // The cassette holds only a URL; storedNameOf turns it into the file name inside
        // radio_uploads, so the bytes on disk can be compared with the upload.
        String stored = AudioFileStorage.storedNameOf(CassetteItem.getUrl(cassette));
        assertEquals("my song.wav", cassette.m_41786_().getString());
        Path folder = host.server().m_129843_(LevelResource.f_78182_).resolve("radio_uploads");
        assertArrayEquals(data, Files.readAllBytes(folder.resolve(stored)));
        assertTrue(alice.f_8906_.messages.stream().anyMatch(m -> m.getString().contains("File uploaded: my song.wav")));

        // The client asks for the file it plays and gets the same bytes back in three chunks.
        AtomicReference<byte[]> back = new AtomicReference<>();
        // Requests the file as a playing client would; the callback gets the reassembled bytes,
        // and three response packets show 70,000 bytes arrive as exactly three chunks.
        AudioFileStorage.fetch(stored, back::set);
        assertEquals(3, got(alice, RadioNetwork.S2CAudioFileResponse.class).size());
        assertArrayEquals(data, back.get());
    }

    @Test
    void namesThatClimbOutOfTheFolderAreRefused(@TempDir Path dir) throws Exception {
        host = Host.start(dir);
        ServerPlayer alice = host.join("Alice");
        Path world = host.server().m_129843_(LevelResource.f_78182_);
        // A real file one level above radio_uploads, so each name below is refused even though
        // something is reachable there.
        Files.writeString(world.resolve("secret.txt"), "secret");
        // Three ways out: a parent-relative name, the bare parent, and a path that enters
        // radio_uploads and then climbs two levels; each must read as null directly and get no
        // response over the network.
        for (String name : new String[] { "../secret.txt", "..", "radio_uploads/../../secret.txt" }) {
            assertNull(AudioFileStorage.readServerFile(name, world));
            RadioNetwork.CHANNEL.sendToServer(new RadioNetwork.C2SAudioFileRequest(name));
        }
        assertTrue(got(alice, RadioNetwork.S2CAudioFileResponse.class).isEmpty());
        // An upload named to climb out is stored inside the folder under a safe name.
        RadioNetwork.CHANNEL.sendToServer(new RadioNetwork.C2SAudioUpload("../..", "../../evil.wav", 0, 1, new byte[] { 1 }));
        // The upload must not create evil.wav above the world or in its root; exactly one file
        // must appear in radio_uploads instead.
        assertFalse(Files.exists(world.resolve("../evil.wav")) || Files.exists(world.resolve("evil.wav")));
        try (var files = Files.list(world.resolve("radio_uploads"))) {
            assertEquals(1, files.count());
        }
    }

    @Test
    void dyeRecipeColoursACassetteAndRefusesOtherItems(@TempDir Path dir) {
        host = Host.start(dir);
        ItemStack recorded = new ItemStack(ModItems.CASSETTE.get());
        // URL and custom name are set before dyeing so the result can be checked to carry both
        // over.
        CassetteItem.setUrl(recorded, "file:/a.ogg");
        recorded.m_41714_(net.minecraft.network.chat.Component.m_237113_("Tape"));
        Item red = new DyeItem(DyeColor.RED, new Item.Properties());

        var result = craft(recorded, new ItemStack(red));
        assertTrue(result.m_41720_() instanceof ColoredCassetteItem);
        assertEquals(DyeColor.RED.m_41060_(), ColoredCassetteItem.getColor(result));
        assertEquals("file:/a.ogg", CassetteItem.getUrl(result));
        assertEquals("Tape", result.m_41786_().getString());

        // Refusals: a speaker in place of the dye, a second cassette beside the dye, and the dye
        // alone.
        assertTrue(craft(recorded, new ItemStack(ModItems.SPEAKER.get())).m_41619_());
        assertTrue(craft(recorded, recorded.m_41777_(), new ItemStack(red)).m_41619_());
        assertTrue(craft(new ItemStack(red)).m_41619_());
    }

    /** What the game's crafting grid would offer for these stacks, through the recipe data files. */
    ItemStack craft(ItemStack... stacks) {
        var grid = new TransientCraftingContainer(null, 3, 3);
        // Stacks go in every other cell: two stacks fill cells 0 and 2, three fill 0, 2 and 4, so
        // a match cannot depend on the stacks being adjacent.
        for (int i = 0; i < stacks.length; i++) grid.m_6836_(i * 2, stacks[i]);
        // A matching crafting recipe assembles the result; with no match the empty stack comes
        // back, which the refusal checks expect.
        return host.server().m_129894_().m_44015_(RecipeType.f_44107_, grid, host.overworld())
                .map(r -> r.m_5874_(grid, null)).orElse(ItemStack.f_41583_);
    }

    @Test
    void holderKeepsOnlyCassettes(@TempDir Path dir) {
        host = Host.start(dir);
        ServerPlayer alice = host.join("Alice");
        ItemStack holder = new ItemStack(ModItems.CASSETTE_HOLDER.get());
        alice.m_21008_(InteractionHand.MAIN_HAND, holder);
        alice.m_150109_().m_36054_(new ItemStack(ModItems.SPEAKER.get()));
        alice.m_150109_().m_36054_(new ItemStack(ModItems.CASSETTE.get()));
        host.useItem(alice, InteractionHand.MAIN_HAND);
        CassetteHolderMenu menu = (CassetteHolderMenu) alice.f_36096_;
        assertTrue(host.client().f_91080_ != null);
        // Shift-click both stacks: only the cassette goes in.
        for (int i = CassetteHolderMenu.SIZE; i < menu.f_38839_.size(); i++)
            if (menu.f_38839_.get(i).m_6657_()) menu.m_150399_(i, 0, ClickType.QUICK_MOVE, alice);
        // The shift-click loop starts at SIZE, so only inventory slots past the holder's own were
        // clicked; the cassette lands in holder slot 0, slot 1 stays empty, and the speaker
        // remains in the player's inventory.
        assertTrue(menu.f_38839_.get(0).m_7993_().m_41720_() instanceof CassetteItem);
        assertFalse(menu.f_38839_.get(1).m_6657_());
        assertTrue(alice.m_150109_().f_35974_.stream().anyMatch(s -> s.m_41720_() == ModItems.SPEAKER.get()));

        // Reopened, the holder stack still has it.
        host.useItem(alice, InteractionHand.MAIN_HAND);
        // A second use builds a new menu from the held stack, so the cassette reappearing in slot
        // 0 shows the contents were kept on the holder stack.
        assertTrue(((CassetteHolderMenu) alice.f_36096_).f_38839_.get(0).m_7993_().m_41720_() instanceof CassetteItem);
    }
}
