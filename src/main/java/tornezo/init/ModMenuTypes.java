/*
 * Registers one menu type per block or item screen in the Forge menu registry under
 * TorneZo.MOD_ID, each built with IForgeMenuType.create from a menu constructor reference. The
 * client uses that factory to rebuild the menu from the window id, the player inventory and the
 * extra data buffer sent when the server opens the screen. Each referenced constructor must
 * therefore accept that buffer form. MENUS must be registered on the mod event bus before any
 * RegistryObject here is read.
 */
package tornezo.init;

import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import tornezo.TorneZo;
import tornezo.screen.BoomboxMenu;
import tornezo.screen.CassetteHolderMenu;
import tornezo.screen.CassetteRecorderMenu;
import tornezo.screen.CellphoneMenu;
import tornezo.screen.LoudspeakerMenu;
import tornezo.screen.RadioMenu;
import tornezo.screen.RadioReceiverMenu;
import tornezo.screen.RadioStationMenu;
import tornezo.screen.RadioTransmitterMenu;
import tornezo.screen.RedstoneDynamicMenu;
import tornezo.screen.SmartRadioTowerMenu;
import tornezo.screen.TelephoneMenu;
import tornezo.screen.TransmitterPlaylistMenu;
import tornezo.screen.WalkieTalkieMenu;

public class ModMenuTypes {
	
	/**
	 * The wildcard lets menus of different classes share one deferred register, while each field
	 * below keeps its exact menu type for callers.
	 */
	public static final DeferredRegister<MenuType<?>> MENUS =
			DeferredRegister.create(ForgeRegistries.MENU_TYPES, TorneZo.MOD_ID);

	//CORE
	public static final RegistryObject<MenuType<RadioMenu>> RADIO =
			MENUS.register("radio", () -> IForgeMenuType.create(RadioMenu::new));
	/**
	 * Ids take the form glaidens_radio_mod:<name> and must stay unique within MENUS. Renaming one
	 * breaks any lookup by the old id.
	 */
	public static final RegistryObject<MenuType<BoomboxMenu>> BOOMBOX =
			MENUS.register("boombox", () -> IForgeMenuType.create(BoomboxMenu::new));
	public static final RegistryObject<MenuType<CassetteRecorderMenu>> CASSETTE_RECORDER =
			MENUS.register("cassette_recorder", () -> IForgeMenuType.create(CassetteRecorderMenu::new));
	public static final RegistryObject<MenuType<CassetteHolderMenu>> CASSETTE_HOLDER =
			MENUS.register("cassette_holder", () -> IForgeMenuType.create(CassetteHolderMenu::new));

	//REDSTONE
	public static final RegistryObject<MenuType<RedstoneDynamicMenu>> REDSTONE_DYNAMIC =
			MENUS.register("redstone_dynamic", () -> IForgeMenuType.create(RedstoneDynamicMenu::new));

	//RADIO TOWERS
	public static final RegistryObject<MenuType<RadioTransmitterMenu>> RADIO_TRANSMITTER =
			MENUS.register("radio_transmitter", () -> IForgeMenuType.create(RadioTransmitterMenu::new));
	public static final RegistryObject<MenuType<RadioReceiverMenu>> RADIO_RECEIVER =
			MENUS.register("radio_receiver", () -> IForgeMenuType.create(RadioReceiverMenu::new));
	public static final RegistryObject<MenuType<SmartRadioTowerMenu>> SMART_RADIO_TOWER =
			MENUS.register("smart_radio_tower", () -> IForgeMenuType.create(SmartRadioTowerMenu::new));
	public static final RegistryObject<MenuType<TransmitterPlaylistMenu>> TRANSMITTER_PLAYLIST =
			MENUS.register("transmitter_playlist", () -> IForgeMenuType.create(TransmitterPlaylistMenu::new));

	//HANDHELD
	public static final RegistryObject<MenuType<WalkieTalkieMenu>> WALKIE_TALKIE =
			MENUS.register("walkie_talkie", () -> IForgeMenuType.create(WalkieTalkieMenu::new));

	//SECONDARY BLOCKS
	public static final RegistryObject<MenuType<LoudspeakerMenu>> LOUDSPEAKER =
			MENUS.register("loudspeaker", () -> IForgeMenuType.create(LoudspeakerMenu::new));
	/**
	 * Forge syncs registry ids between sides, so client and server must register the same menu
	 * names for a menu opened on the server to resolve on the client.
	 */
	public static final RegistryObject<MenuType<TelephoneMenu>> TELEPHONE =
			MENUS.register("telephone", () -> IForgeMenuType.create(TelephoneMenu::new));
	public static final RegistryObject<MenuType<RadioStationMenu>> RADIO_STATION =
			MENUS.register("radio_station", () -> IForgeMenuType.create(RadioStationMenu::new));

	//HANDHELD
	public static final RegistryObject<MenuType<CellphoneMenu>> CELLPHONE =
			MENUS.register("cellphone", () -> IForgeMenuType.create(CellphoneMenu::new));
	
}
