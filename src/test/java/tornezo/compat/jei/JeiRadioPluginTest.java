/*
 * Checks the JEI info pages this mod registers. A Host is started so that registration runs. Each
 * entry from JeiHost.infos() is then mapped from its item to the text of its single line. The map
 * must equal exactly the five expected pairs, and every key must appear in the bundled en_us.json.
 */
package tornezo.compat.jei;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.standin.JeiHost;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;
import tornezo.init.ModBlocks;

/** The JEI plugin gives info pages to the transmitter, both receivers and both towers, each with a lang entry. */
class JeiRadioPluginTest {

    @Test
    void infoPagesForTransmitterReceiversAndTowers(@TempDir Path dir) throws IOException {
        Host host = Host.start(dir);
        Map<Item, String> pages = new HashMap<>();
        for (JeiHost.Info info : JeiHost.infos()) {
            assertSame(VanillaTypes.ITEM_STACK, info.type());
            assertEquals(1, info.lines().size());
            pages.put(((ItemStack) info.ingredient()).m_41720_(), info.lines().get(0).getString());
        }
        // Map equality fails on any missing, extra or mismatched item.
        assertEquals(Map.of(
                ModBlocks.RADIO_TRANSMITTER.get().m_5456_(), "jei.glaidens_radio_mod.radio_transmitter",
                ModBlocks.RADIO_RECEIVER.get().m_5456_(), "jei.glaidens_radio_mod.radio_receiver",
                ModBlocks.HIGH_QUALITY_RADIO_RECEIVER.get().m_5456_(), "jei.glaidens_radio_mod.high_quality_radio_receiver",
                ModBlocks.RADIO_TOWER.get().m_5456_(), "jei.glaidens_radio_mod.radio_tower",
                ModBlocks.SMART_RADIO_TOWER.get().m_5456_(), "jei.glaidens_radio_mod.smart_radio_tower"), pages);

        // Without a lang entry JEI would show the raw key.
        try (InputStream in = getClass().getResourceAsStream("/assets/glaidens_radio_mod/lang/en_us.json")) {
            assertNotNull(in);
            String lang = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // The surrounding quotes require a whole JSON key, so a longer key that merely begins
            // with this one does not count. The key is also the failure message.
            for (String key : pages.values()) assertTrue(lang.contains("\"" + key + "\""), key);
        }
        host.stop();
    }
}
