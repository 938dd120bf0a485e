/*
 * Declares the mod's thirteen blocks and one item for each, all through two deferred registers
 * keyed by the mod id. Each block field holds a supplier that builds its block from a chain of
 * BlockBehaviour.Properties calls. The static block then registers one item per block and fetches
 * the block through its RegistryObject, so the lookup happens only when the item supplier runs.
 * The block entity and creative tab registrations reach these blocks through the public fields.
 */
package tornezo.init;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import tornezo.TorneZo;
import tornezo.block.BoomboxBlock;
import tornezo.block.CassetteRecorderBlock;
import tornezo.block.HighQualityRadioReceiverBlock;
import tornezo.block.LoudspeakerBlock;
import tornezo.block.MicrophoneBlock;
import tornezo.block.RadioBlock;
import tornezo.block.RadioReceiverBlock;
import tornezo.block.RadioStationBlock;
import tornezo.block.RadioTowerBlock;
import tornezo.block.RadioTransmitterBlock;
import tornezo.block.RedstoneDynamicBlock;
import tornezo.block.SmartRadioTowerBlock;
import tornezo.block.TelephoneBlock;
import tornezo.item.BoomboxItem;
import tornezo.item.RadioReceiverItem;

public class ModBlocks {
	/**
	 * Holds the block suppliers below; no block is constructed until this register fires, so
	 * calling a field's get() earlier fails.
	 */
	public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, TorneZo.MOD_ID);
	/**
	 * Filled only by the static block at the end; the items are not kept in fields, so code that
	 * needs one goes through its block.
	 */
	public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, TorneZo.MOD_ID);

	/**
	 * RADIO is the only block whose chain calls m_60999_, and it shares MapColor.f_283906_ and
	 * 2.0f with LOUDSPEAKER.
	 */
	public static final RegistryObject<Block> RADIO = BLOCKS.register("radio",
			() -> new RadioBlock(BlockBehaviour.Properties.m_284310_()
					.m_284180_(MapColor.f_283906_)
					.m_60978_(2.0f)
					.m_60918_(SoundType.f_56743_)
					.m_60999_()));

	public static final RegistryObject<Block> BOOMBOX = BLOCKS.register("boombox",
			() -> new BoomboxBlock(BlockBehaviour.Properties.m_284310_()
					.m_284180_(MapColor.f_283818_)
					.m_60978_(2.0f)
					.m_60918_(SoundType.f_56743_)));

	/**
	 * CASSETTE_RECORDER is the one block using SoundType.f_56736_; every other block uses
	 * f_56743_.
	 */
	public static final RegistryObject<Block> CASSETTE_RECORDER = BLOCKS.register("cassette_recorder",
			() -> new CassetteRecorderBlock(BlockBehaviour.Properties.m_284310_()
					.m_284180_(MapColor.f_283825_)
					.m_60978_(2.0f)
					.m_60918_(SoundType.f_56736_)));

	/**
	 * REDSTONE_DYNAMIC and RADIO_TRANSMITTER use the same color, 2.5f value and sound, and differ
	 * only in block class.
	 */
	public static final RegistryObject<Block> REDSTONE_DYNAMIC = BLOCKS.register("redstone_dynamic",
			() -> new RedstoneDynamicBlock(BlockBehaviour.Properties.m_284310_()
					.m_284180_(MapColor.f_283913_)
					.m_60978_(2.5f)
					.m_60918_(SoundType.f_56743_)));

	public static final RegistryObject<Block> RADIO_TRANSMITTER = BLOCKS.register("radio_transmitter",
			() -> new RadioTransmitterBlock(BlockBehaviour.Properties.m_284310_()
					.m_284180_(MapColor.f_283913_)
					.m_60978_(2.5f)
					.m_60918_(SoundType.f_56743_)));

	/**
	 * The two receivers have identical properties, m_60955_ included, and differ only in block
	 * class; both items below are RadioReceiverItem bound to different blocks.
	 */
	public static final RegistryObject<Block> RADIO_RECEIVER = BLOCKS.register("radio_receiver",
			() -> new RadioReceiverBlock(BlockBehaviour.Properties.m_284310_()
					.m_284180_(MapColor.f_283784_)
					.m_60978_(2.5f)
					.m_60955_()
					.m_60918_(SoundType.f_56743_)));

	public static final RegistryObject<Block> HIGH_QUALITY_RADIO_RECEIVER = BLOCKS.register("high_quality_radio_receiver",
			() -> new HighQualityRadioReceiverBlock(BlockBehaviour.Properties.m_284310_()
					.m_284180_(MapColor.f_283784_)
					.m_60978_(2.5f)
					.m_60955_()
					.m_60918_(SoundType.f_56743_)));

	/**
	 * The towers carry the highest m_60978_ value here, 3.0f; the smart tower differs only in
	 * class and MapColor.f_283743_.
	 */
	public static final RegistryObject<Block> RADIO_TOWER = BLOCKS.register("radio_tower",
			() -> new RadioTowerBlock(BlockBehaviour.Properties.m_284310_()
					.m_284180_(MapColor.f_283906_)
					.m_60978_(3.0f)
					.m_60955_()
					.m_60918_(SoundType.f_56743_)));

	public static final RegistryObject<Block> SMART_RADIO_TOWER = BLOCKS.register("smart_radio_tower",
			() -> new SmartRadioTowerBlock(BlockBehaviour.Properties.m_284310_()
					.m_284180_(MapColor.f_283743_)
					.m_60978_(3.0f)
					.m_60955_()
					.m_60918_(SoundType.f_56743_)));

	public static final RegistryObject<Block> LOUDSPEAKER = BLOCKS.register("loudspeaker",
			() -> new LoudspeakerBlock(BlockBehaviour.Properties.m_284310_()
					.m_284180_(MapColor.f_283906_)
					.m_60978_(2.0f)
					.m_60918_(SoundType.f_56743_)));

	/**
	 * MICROPHONE and TELEPHONE take the lowest value, 1.5f.
	 */
	public static final RegistryObject<Block> MICROPHONE = BLOCKS.register("microphone",
			() -> new MicrophoneBlock(BlockBehaviour.Properties.m_284310_()
					.m_284180_(MapColor.f_283906_)
					.m_60978_(1.5f)
					.m_60918_(SoundType.f_56743_)
					.m_60955_()));

	public static final RegistryObject<Block> TELEPHONE = BLOCKS.register("telephone",
			() -> new TelephoneBlock(BlockBehaviour.Properties.m_284310_()
					.m_284180_(MapColor.f_283927_)
					.m_60978_(1.5f)
					.m_60918_(SoundType.f_56743_)
					.m_60955_()));

	/**
	 * RADIO_STATION is the last of seven blocks that call m_60955_.
	 */
	public static final RegistryObject<Block> RADIO_STATION = BLOCKS.register("radio_station",
			() -> new RadioStationBlock(BlockBehaviour.Properties.m_284310_()
					.m_284180_(MapColor.f_283906_)
					.m_60978_(2.5f)
					.m_60918_(SoundType.f_56743_)
					.m_60955_()));

	static {
		// Static initializers run in source order, so these lines run after every block field is
		// assigned; each supplier still calls get() only when Forge builds the item, which comes
		// after blocks are registered.
		ITEMS.register("radio", () -> new BlockItem(RADIO.get(), new Item.Properties().m_41497_(Rarity.EPIC)));
		// BOOMBOX and both receivers use their own item classes and call m_41487_ with 1; RADIO
		// alone gets Rarity.EPIC, and the rest are plain BlockItem with default properties.
		ITEMS.register("boombox", () -> new BoomboxItem(BOOMBOX.get(), new Item.Properties().m_41487_(1)));
		ITEMS.register("cassette_recorder", () -> new BlockItem(CASSETTE_RECORDER.get(), new Item.Properties()));
		ITEMS.register("redstone_dynamic", () -> new BlockItem(REDSTONE_DYNAMIC.get(), new Item.Properties()));
		ITEMS.register("radio_transmitter", () -> new BlockItem(RADIO_TRANSMITTER.get(), new Item.Properties()));
		ITEMS.register("radio_receiver", () -> new RadioReceiverItem(RADIO_RECEIVER.get(), new Item.Properties().m_41487_(1)));
		ITEMS.register("high_quality_radio_receiver", () -> new RadioReceiverItem(HIGH_QUALITY_RADIO_RECEIVER.get(), new Item.Properties().m_41487_(1)));
		ITEMS.register("radio_tower", () -> new BlockItem(RADIO_TOWER.get(), new Item.Properties()));
		ITEMS.register("smart_radio_tower", () -> new BlockItem(SMART_RADIO_TOWER.get(), new Item.Properties()));
		ITEMS.register("loudspeaker", () -> new BlockItem(LOUDSPEAKER.get(), new Item.Properties()));
		ITEMS.register("microphone", () -> new BlockItem(MICROPHONE.get(), new Item.Properties()));
		ITEMS.register("telephone", () -> new BlockItem(TELEPHONE.get(), new Item.Properties()));
		ITEMS.register("radio_station", () -> new BlockItem(RADIO_STATION.get(), new Item.Properties()));
	}
}
