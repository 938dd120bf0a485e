package tornezo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;
import net.minecraftforge.registries.RegistryObject;
import standin.Host;
import tornezo.init.ModBlockEntities;
import tornezo.init.ModBlocks;
import tornezo.init.ModCreativeTabs;
import tornezo.init.ModItems;
import tornezo.init.ModMenuTypes;
import tornezo.init.ModParticles;
import tornezo.init.ModRecipes;
import tornezo.init.ModSounds;
import tornezo.network.RadioNetwork;

/** The stand-in loads the mod as Forge does. */
class LoadTest {

    /** Paths the register holds under the mod id; fails if any entry sits under another namespace. */
    private static <T> List<String> paths(IForgeRegistry<T> registry, DeferredRegister<? extends T> register) {
        List<String> paths = new ArrayList<>();
        for (RegistryObject<? extends T> ro : register.getEntries()) {
            String key = String.valueOf(registry.getKey(ro.get()));
            assertTrue(key.startsWith(TorneZo.MOD_ID + ":"), key);
            paths.add(key.substring(TorneZo.MOD_ID.length() + 1));
        }
        return paths;
    }

    @Test
    void registersEverythingUnderTheModIdAndTheTabListsBlocksThenItems(@TempDir Path world) {
        Host host = Host.start(world);
        try {
            List<String> blocks = paths(ForgeRegistries.BLOCKS, ModBlocks.BLOCKS);
            assertEquals(13, blocks.size());
            // Every block has its item, under the same name.
            assertEquals(blocks, paths(ForgeRegistries.ITEMS, ModBlocks.ITEMS));
            for (RegistryObject<Block> b : ModBlocks.BLOCKS.getEntries())
                assertSame(b.get(), ((net.minecraft.world.item.BlockItem) b.get().m_5456_()).m_40614_());
            assertEquals(List.of("cassette", "cassette_colored", "cassette_holder", "frequency_scanner", "walkie_talkie",
                    "cellphone", "circuit_board", "speaker", "microphone_capsule", "antenna", "tuner"),
                    paths(ForgeRegistries.ITEMS, ModItems.ITEMS));
            assertEquals(13, paths(ForgeRegistries.BLOCK_ENTITY_TYPES, ModBlockEntities.BLOCK_ENTITIES).size());
            assertEquals(14, paths(ForgeRegistries.MENU_TYPES, ModMenuTypes.MENUS).size());
            assertFalse(paths(ForgeRegistries.SOUND_EVENTS, ModSounds.SOUND_EVENTS).isEmpty());
            assertEquals(List.of("cassette_dye"), paths(ForgeRegistries.RECIPE_SERIALIZERS, ModRecipes.RECIPE_SERIALIZERS));
            assertEquals(List.of("radio_tab"), paths(ForgeRegistries.CREATIVE_MODE_TABS, ModCreativeTabs.TABS));
            assertEquals(List.of("radio_pulse"), paths(ForgeRegistries.PARTICLE_TYPES, ModParticles.PARTICLES));
            // Common setup opened the network channel.
            assertNotNull(RadioNetwork.CHANNEL);

            List<Item> shown = ModCreativeTabs.RADIO_TAB.get().displayItems().stream().map(ItemStack::m_41720_).toList();
            Set<Item> blockItems = ModBlocks.ITEMS.getEntries().stream().map(RegistryObject::get).collect(Collectors.toSet());
            assertEquals(blockItems, Set.copyOf(shown.subList(0, blockItems.size())));
            assertFalse(shown.subList(blockItems.size(), shown.size()).stream().anyMatch(blockItems::contains));
            assertEquals(blockItems.size() + 10, shown.size());
        } finally {
            host.stop();
        }
    }
}
