/*
 * Registers one block entity type for each of the thirteen blocks in ModBlocks, pairing a block
 * entity constructor with the one block listed for it. All entries go through a deferred register
 * keyed by the mod id. Every supplier calls ModBlocks.X.get(), so a type can only be built after
 * the blocks exist, and Forge registers blocks before block entity types. The public fields give
 * other code a handle to each type once registration has run.
 */
package tornezo.init;

import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import tornezo.TorneZo;
import tornezo.block.BoomboxBlockEntity;
import tornezo.block.CassetteRecorderBlockEntity;
import tornezo.block.HighQualityRadioReceiverBlockEntity;
import tornezo.block.LoudspeakerBlockEntity;
import tornezo.block.MicrophoneBlockEntity;
import tornezo.block.RadioBlockEntity;
import tornezo.block.RadioReceiverBlockEntity;
import tornezo.block.RadioStationBlockEntity;
import tornezo.block.RadioTowerBlockEntity;
import tornezo.block.RadioTransmitterBlockEntity;
import tornezo.block.RedstoneDynamicBlockEntity;
import tornezo.block.SmartRadioTowerBlockEntity;
import tornezo.block.TelephoneBlockEntity;

public class ModBlockEntities {
	/**
	 * Nothing is built when the class loads; each supplier runs when this register fires, and
	 * calling get() on a field before then fails.
	 */
	public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
			DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, TorneZo.MOD_ID);

	/**
	 * This is the shape repeated below: the constructor reference creates the entity, and the
	 * block passed beside it is the only block listed for the type. Registry names match the
	 * ModBlocks names one to one.
	 */
	public static final RegistryObject<BlockEntityType<RadioBlockEntity>> RADIO = BLOCK_ENTITIES.register("radio",
			() -> BlockEntityType.Builder.m_155273_(RadioBlockEntity::new, ModBlocks.RADIO.get()).m_58966_(null));

	public static final RegistryObject<BlockEntityType<BoomboxBlockEntity>> BOOMBOX = BLOCK_ENTITIES.register("boombox",
			() -> BlockEntityType.Builder.m_155273_(BoomboxBlockEntity::new, ModBlocks.BOOMBOX.get()).m_58966_(null));

	public static final RegistryObject<BlockEntityType<CassetteRecorderBlockEntity>> CASSETTE_RECORDER = BLOCK_ENTITIES.register("cassette_recorder",
			() -> BlockEntityType.Builder.m_155273_(CassetteRecorderBlockEntity::new, ModBlocks.CASSETTE_RECORDER.get()).m_58966_(null));

	public static final RegistryObject<BlockEntityType<RedstoneDynamicBlockEntity>> REDSTONE_DYNAMIC = BLOCK_ENTITIES.register("redstone_dynamic",
			() -> BlockEntityType.Builder.m_155273_(RedstoneDynamicBlockEntity::new, ModBlocks.REDSTONE_DYNAMIC.get()).m_58966_(null));

	public static final RegistryObject<BlockEntityType<RadioTransmitterBlockEntity>> RADIO_TRANSMITTER = BLOCK_ENTITIES.register("radio_transmitter",
			() -> BlockEntityType.Builder.m_155273_(RadioTransmitterBlockEntity::new, ModBlocks.RADIO_TRANSMITTER.get()).m_58966_(null));

	/**
	 * The plain receiver and the high-quality receiver get separate types with separate entity
	 * classes, even though their blocks share identical properties in ModBlocks.
	 */
	public static final RegistryObject<BlockEntityType<RadioReceiverBlockEntity>> RADIO_RECEIVER = BLOCK_ENTITIES.register("radio_receiver",
			() -> BlockEntityType.Builder.m_155273_(RadioReceiverBlockEntity::new, ModBlocks.RADIO_RECEIVER.get()).m_58966_(null));

	public static final RegistryObject<BlockEntityType<HighQualityRadioReceiverBlockEntity>> HIGH_QUALITY_RADIO_RECEIVER = BLOCK_ENTITIES.register("high_quality_radio_receiver",
			() -> BlockEntityType.Builder.m_155273_(HighQualityRadioReceiverBlockEntity::new, ModBlocks.HIGH_QUALITY_RADIO_RECEIVER.get()).m_58966_(null));

	public static final RegistryObject<BlockEntityType<RadioTowerBlockEntity>> RADIO_TOWER = BLOCK_ENTITIES.register("radio_tower",
			() -> BlockEntityType.Builder.m_155273_(RadioTowerBlockEntity::new, ModBlocks.RADIO_TOWER.get()).m_58966_(null));

	/**
	 * SMART_RADIO_TOWER uses its own entity class rather than reusing RadioTowerBlockEntity.
	 */
	public static final RegistryObject<BlockEntityType<SmartRadioTowerBlockEntity>> SMART_RADIO_TOWER = BLOCK_ENTITIES.register("smart_radio_tower",
			() -> BlockEntityType.Builder.m_155273_(SmartRadioTowerBlockEntity::new, ModBlocks.SMART_RADIO_TOWER.get()).m_58966_(null));

	public static final RegistryObject<BlockEntityType<LoudspeakerBlockEntity>> LOUDSPEAKER = BLOCK_ENTITIES.register("loudspeaker",
			() -> BlockEntityType.Builder.m_155273_(LoudspeakerBlockEntity::new, ModBlocks.LOUDSPEAKER.get()).m_58966_(null));

	public static final RegistryObject<BlockEntityType<MicrophoneBlockEntity>> MICROPHONE = BLOCK_ENTITIES.register("microphone",
			() -> BlockEntityType.Builder.m_155273_(MicrophoneBlockEntity::new, ModBlocks.MICROPHONE.get()).m_58966_(null));

	/**
	 * Every entry ends with m_58966_(null), and no entry passes anything else there.
	 */
	public static final RegistryObject<BlockEntityType<TelephoneBlockEntity>> TELEPHONE = BLOCK_ENTITIES.register("telephone",
			() -> BlockEntityType.Builder.m_155273_(TelephoneBlockEntity::new, ModBlocks.TELEPHONE.get()).m_58966_(null));

	/**
	 * RADIO_STATION closes the list; a new block that needs an entity needs both a ModBlocks field
	 * and an entry here of the same shape.
	 */
	public static final RegistryObject<BlockEntityType<RadioStationBlockEntity>> RADIO_STATION = BLOCK_ENTITIES.register("radio_station",
			() -> BlockEntityType.Builder.m_155273_(RadioStationBlockEntity::new, ModBlocks.RADIO_STATION.get()).m_58966_(null));
}
