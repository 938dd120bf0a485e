/*
 * Registers one creative tab through a deferred register of creative-mode tabs, giving it a title
 * from a key, a boombox icon and a fixed list of entries. The list adds all thirteen blocks from
 * ModBlocks and then ten items from ModItems, in the order written.
 */
package tornezo.init;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

import tornezo.TorneZo;

public class ModCreativeTabs {
	public static final DeferredRegister<CreativeModeTab> TABS =
			DeferredRegister.create(Registries.f_279569_, TorneZo.MOD_ID);

	/**
	 * The icon comes from a supplier, so ModBlocks.BOOMBOX.get() is not called while the tab is
	 * being built, only when the icon is asked for.
	 */
	public static final RegistryObject<CreativeModeTab> RADIO_TAB = TABS.register("radio_tab",
			() -> CreativeModeTab.builder()
					.m_257941_(Component.m_237115_("itemGroup.glaidens_radio_mod"))
					.m_257737_(() -> new ItemStack(ModBlocks.BOOMBOX.get()))
					.m_257501_((params, output) -> {
						// Blocks
						output.m_246326_(ModBlocks.RADIO.get());
						// Block entries pass the Block itself, which stands for the item ModBlocks
						// registers under the same name.
						output.m_246326_(ModBlocks.BOOMBOX.get());
						output.m_246326_(ModBlocks.CASSETTE_RECORDER.get());
						output.m_246326_(ModBlocks.REDSTONE_DYNAMIC.get());
						output.m_246326_(ModBlocks.RADIO_TRANSMITTER.get());
						output.m_246326_(ModBlocks.RADIO_RECEIVER.get());
						output.m_246326_(ModBlocks.HIGH_QUALITY_RADIO_RECEIVER.get());
						output.m_246326_(ModBlocks.RADIO_TOWER.get());
						output.m_246326_(ModBlocks.SMART_RADIO_TOWER.get());
						output.m_246326_(ModBlocks.LOUDSPEAKER.get());
						output.m_246326_(ModBlocks.MICROPHONE.get());
						output.m_246326_(ModBlocks.TELEPHONE.get());
						output.m_246326_(ModBlocks.RADIO_STATION.get());
						// Items
						output.m_246326_(ModItems.CASSETTE.get());
						output.m_246326_(ModItems.CASSETTE_HOLDER.get());
						output.m_246326_(ModItems.FREQUENCY_SCANNER.get());
						output.m_246326_(ModItems.WALKIE_TALKIE.get());
						output.m_246326_(ModItems.CELLPHONE.get());
						output.m_246326_(ModItems.CIRCUIT_BOARD.get());
						output.m_246326_(ModItems.SPEAKER.get());
						output.m_246326_(ModItems.MICROPHONE_CAPSULE.get());
						output.m_246326_(ModItems.ANTENNA.get());
						output.m_246326_(ModItems.TUNER.get());
					})
					.m_257652_());
}
