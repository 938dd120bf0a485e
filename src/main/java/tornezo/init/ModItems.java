/*
 * Declares the mod's items as deferred entries in the Forge item registry under TorneZo.MOD_ID.
 * The cassette, colored cassette, cassette holder and frequency scanner use custom item classes
 * built with m_41487_(1). The walkie-talkie and cellphone use custom classes with default
 * properties, and the crafting materials are plain Item instances. No item is created until ITEMS
 * is registered on the mod event bus and the registry event runs each supplier.
 */
package tornezo.init;

import net.minecraft.world.item.Item;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import tornezo.TorneZo;
import tornezo.item.CassetteHolderItem;
import tornezo.item.CassetteItem;
import tornezo.item.CellphoneItem;
import tornezo.item.ColoredCassetteItem;
import tornezo.item.FrequencyScannerItem;
import tornezo.item.WalkieTalkieItem;

public class ModItems {
	
	/**
	 * Each register call stores only a name and a supplier, so calling get() on any RegistryObject
	 * below before the item registry has fired fails.
	 */
	public static final DeferredRegister<Item> ITEMS =
			DeferredRegister.create(ForgeRegistries.ITEMS, TorneZo.MOD_ID);

	//CORE RADIO
	public static final RegistryObject<Item> CASSETTE =
			ITEMS.register("cassette", () -> new CassetteItem(new Item.Properties().m_41487_(1)));
	/**
	 * The string id is what models, textures, recipes and saved stacks refer to, so renaming it
	 * orphans those assets and existing items.
	 */
	public static final RegistryObject<Item> CASSETTE_COLORED =
			ITEMS.register("cassette_colored", () -> new ColoredCassetteItem(new Item.Properties().m_41487_(1)));
	public static final RegistryObject<Item> CASSETTE_HOLDER =
			ITEMS.register("cassette_holder", () -> new CassetteHolderItem(new Item.Properties().m_41487_(1)));
	public static final RegistryObject<Item> FREQUENCY_SCANNER =
			ITEMS.register("frequency_scanner", () -> new FrequencyScannerItem(new Item.Properties().m_41487_(1)));

	//HANDHELD
	public static final RegistryObject<Item> WALKIE_TALKIE =
			ITEMS.register("walkie_talkie", () -> new WalkieTalkieItem(new Item.Properties()));
	public static final RegistryObject<Item> CELLPHONE =
			ITEMS.register("cellphone", () -> new CellphoneItem(new Item.Properties()));
	
	//UTILITY/MATS
	public static final RegistryObject<Item> CIRCUIT_BOARD =
			ITEMS.register("circuit_board", () -> new Item(new Item.Properties()));
	public static final RegistryObject<Item> SPEAKER =
			ITEMS.register("speaker", () -> new Item(new Item.Properties()));
	public static final RegistryObject<Item> MICROPHONE_CAPSULE =
			ITEMS.register("microphone_capsule", () -> new Item(new Item.Properties()));
	public static final RegistryObject<Item> ANTENNA =
			ITEMS.register("antenna", () -> new Item(new Item.Properties()));
	public static final RegistryObject<Item> TUNER =
			ITEMS.register("tuner", () -> new Item(new Item.Properties()));
	
}
