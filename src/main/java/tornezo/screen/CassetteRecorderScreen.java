/*
 * Client screen for the recorder, with URL, name and file fields and Record and Upload buttons.
 * Record sends the typed URL and name for the block position. Upload reads a local file, sends it
 * in numbered chunks under a new id, then sends a record packet holding the file's storage
 * reference. The status line shows the last local result, set once the packets are sent. While a
 * field has focus it takes all keys except Escape.
 */
package tornezo.screen;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import org.lwjgl.glfw.GLFW;

import tornezo.audio.AudioFileStorage;
import tornezo.init.ModMenuTypes;
import tornezo.network.RadioNetwork;

/**
 * Records a URL and a name onto the cassette in the recorder, or uploads a local audio file
 * (typed as a path) in C2SAudioUpload chunks and records its upload reference.
 */
@OnlyIn(Dist.CLIENT)
public class CassetteRecorderScreen extends AbstractContainerScreen<CassetteRecorderMenu> {

    private static final int W = 176;
    private static final int H = 184;
    /** Under the server's 32 KiB limit for one custom payload, like the download chunks. */
    private static final int CHUNK = 30000;

    private EditBox urlBox;
    private EditBox nameBox;
    private EditBox pathBox;
    private String status = "";

    public CassetteRecorderScreen(CassetteRecorderMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        this.f_97726_ = W;
        this.f_97727_ = H;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        int x = f_97735_, y = f_97736_;
        // Maximum lengths are 512, 64 and 1024 characters; the file field is narrower to leave
        // room for the Upload button at x + 124.
        urlBox = box("URL", x + 36, y + 18, 132, 512);
        nameBox = box("Name", x + 36, y + 34, 132, 64);
        pathBox = box("File", x + 36, y + 70, 84, 1024);
        this.m_142416_(Button.m_253074_(Component.m_237113_("Record"), b -> record())
                .m_252987_(x + 36, y + 50, 60, 16).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237113_("Upload"), b -> upload())
                .m_252987_(x + 124, y + 69, 44, 16).m_253136_());
    }

    /**
     * Each field is 14 px tall and is added as a widget so it is drawn and gets mouse input.
     */
    private EditBox box(String label, int x, int y, int w, int maxLength) {
        EditBox box = new EditBox(f_96547_, x, y, w, 14, Component.m_237113_(label));
        box.m_94199_(maxLength);
        this.m_142416_(box);
        return box;
    }

    private void record() {
        String url = urlBox.m_94155_().trim();
        // Only an empty URL is refused; the name may be empty.
        if (url.isEmpty()) { status = "Enter a URL"; return; }
        RadioNetwork.CHANNEL.sendToServer(new RadioNetwork.C2SCassetteRecord(
                f_97732_.getBlockPos(), url, nameBox.m_94155_().trim()));
        status = "Recorded";
    }

    /**
     * Sends the file in chunks under a fresh id, then records the reference the server stores it
     * under; the server handles both in order, so the file is there before the cassette names it.
     * Without a name the file's own name is recorded.
     */
    private void upload() {
        Path path;
        byte[] data;
        // A malformed path and an unreadable file both end here, with only the status set and
        // nothing sent.
        try {
            path = Path.of(pathBox.m_94155_().trim());
            data = Files.readAllBytes(path);
        } catch (IOException | InvalidPathException e) {
            status = "Cannot read file";
            return;
        }
        // Each chunk carries this new random id together with its index and the total.
        String fileId = UUID.randomUUID().toString();
        String fileName = path.getFileName().toString();
        // Ceiling division, at least 1. Example: 65000 bytes gives (65000 + 29999) / 30000 = 3
        // chunks of 30000, 30000 and 5000; an empty file still sends one empty chunk.
        int total = Math.max(1, (data.length + CHUNK - 1) / CHUNK);
        for (int i = 0; i < total; i++) {
            // Chunk i covers bytes i*CHUNK up to min(length, (i+1)*CHUNK); for an empty file this
            // is the empty range 0 to 0.
            byte[] chunk = Arrays.copyOfRange(data, i * CHUNK, Math.min(data.length, (i + 1) * CHUNK));
            RadioNetwork.CHANNEL.sendToServer(
                    new RadioNetwork.C2SAudioUpload(fileId, fileName, i, total, chunk));
        }
        // The name is checked only after the chunks are sent, and it falls back to the file name.
        String name = nameBox.m_94155_().trim();
        RadioNetwork.CHANNEL.sendToServer(new RadioNetwork.C2SCassetteRecord(f_97732_.getBlockPos(),
                AudioFileStorage.referenceFor(fileId, fileName), name.isEmpty() ? fileName : name));
        status = "Uploaded " + fileName;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // A focused field takes every key but Escape, so typing 'e' does not close the screen.
        for (EditBox box : new EditBox[] { urlBox, nameBox, pathBox })
            if (keyCode != GLFW.GLFW_KEY_ESCAPE && box.m_94204_()) {
                box.m_7933_(keyCode, scanCode, modifiers);
                return true;
            }
        // With no field focused, keys go to the normal container handling.
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    protected void m_7286_(GuiGraphics g, float pt, int mx, int my) {
        int x = f_97735_, y = f_97736_;
        VanillaGuiStyle.drawBackground(g, x, y, W, H);
        // The cassette slot at SLOT_X,SLOT_Y (8,52) is framed at 7,51.
        VanillaGuiStyle.drawSlot(g, x + CassetteRecorderMenu.SLOT_X - 1, y + CassetteRecorderMenu.SLOT_Y - 1);
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                VanillaGuiStyle.drawSlot(g, x + 7 + col * 18, y + CassetteRecorderMenu.INV_Y - 1 + row * 18);
        for (int col = 0; col < 9; col++)
            VanillaGuiStyle.drawSlot(g, x + 7 + col * 18, y + CassetteRecorderMenu.INV_Y - 1 + 58);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        this.m_280273_(g);
        super.m_88315_(g, mx, my, pt);
        int x = f_97735_, y = f_97736_;
        g.m_280614_(f_96547_, f_96539_, x + 8, y + 6, 0x555555, false);
        // Labels sit 3 px below the top of their field (URL field at y + 18, label at y + 21),
        // with the status line under the File row.
        g.m_280056_(f_96547_, "URL", x + 8, y + 21, 0x555555, false);
        g.m_280056_(f_96547_, "Name", x + 8, y + 37, 0x555555, false);
        g.m_280056_(f_96547_, "File", x + 8, y + 73, 0x555555, false);
        g.m_280056_(f_96547_, status, x + 8, y + 89, 0x333333, false);
        this.m_280072_(g, mx, my);
    }

    /**
     * Left empty; the title and labels are drawn in m_88315_.
     */
    @Override
    protected void m_280003_(GuiGraphics g, int mx, int my) {}

    /**
     * Binds this screen to the recorder menu type.
     */
    public static void register() {
        MenuScreens.m_96206_(ModMenuTypes.CASSETTE_RECORDER.get(),
                (menu, inv, title) -> new CassetteRecorderScreen(menu, inv, title));
    }
}
