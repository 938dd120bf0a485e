/*
 * Registers the mod's sound events in the Forge sound registry under TorneZo.MOD_ID: a tower
 * pulse, telephone sounds, walkie-talkie push-to-talk sounds and cellphone sounds. Each supplier
 * builds a SoundEvent whose ResourceLocation repeats its registry name, and that name is also the
 * key the client looks up in the mod's sounds.json. The events exist only after SOUND_EVENTS is
 * registered on the mod event bus and the registry event has run.
 */
package tornezo.init;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import tornezo.TorneZo;

public class ModSounds {
	
	public static final DeferredRegister<SoundEvent> SOUND_EVENTS = 
			DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, TorneZo.MOD_ID);

	/**
	 * Built with m_262856_ and an extra 60.0f argument, unlike every other entry here, which uses
	 * the one-argument m_262824_.
	 */
	public static final RegistryObject<SoundEvent> TOWER_PULSE = 
	        SOUND_EVENTS.register("tower_pulse",
	        () -> SoundEvent.m_262856_(
	        new ResourceLocation(TorneZo.MOD_ID, "tower_pulse"), 60.0f));

	/**
	 * The location string must match the registry name, or the event's own location would name a
	 * different sound from the id it is registered under.
	 */
	public static final RegistryObject<SoundEvent> PHONE_PICKUP =
			SOUND_EVENTS.register("phone_pickup",
			() -> SoundEvent.m_262824_(new ResourceLocation(TorneZo.MOD_ID, "phone_pickup")));

	/**
	 * Self and peer hangups are separate events, each with its own location and sounds.json entry.
	 */
	public static final RegistryObject<SoundEvent> PHONE_HANGUP_SELF =
			SOUND_EVENTS.register("phone_hangup_self",
			() -> SoundEvent.m_262824_(new ResourceLocation(TorneZo.MOD_ID, "phone_hangup_self")));

	public static final RegistryObject<SoundEvent> PHONE_HANGUP_PEER =
			SOUND_EVENTS.register("phone_hangup_peer",
			() -> SoundEvent.m_262824_(new ResourceLocation(TorneZo.MOD_ID, "phone_hangup_peer")));
	
	public static final RegistryObject<SoundEvent> PHONE_RING =
			SOUND_EVENTS.register("phone_ring",
			() -> SoundEvent.m_262824_(new ResourceLocation(TorneZo.MOD_ID, "phone_ring")));


	public static final RegistryObject<SoundEvent> PHONE_WAITING =
			SOUND_EVENTS.register("phone_waiting",
			() -> SoundEvent.m_262824_(new ResourceLocation(TorneZo.MOD_ID, "phone_waiting")));


	/**
	 * Start and end are distinct events, registered separately and looked up by their own names.
	 */
	public static final RegistryObject<SoundEvent> WALKIE_PTT_START =
			SOUND_EVENTS.register("walkie_ptt_start",
			() -> SoundEvent.m_262824_(new ResourceLocation(TorneZo.MOD_ID, "walkie_ptt_start")));

	public static final RegistryObject<SoundEvent> WALKIE_PTT_END =
			SOUND_EVENTS.register("walkie_ptt_end",
			() -> SoundEvent.m_262824_(new ResourceLocation(TorneZo.MOD_ID, "walkie_ptt_end")));
	
	/**
	 * Cellphone sounds use ids separate from the phone_* telephone ones, so each device's sounds
	 * can be replaced in resources independently.
	 */
	public static final RegistryObject<SoundEvent> CELLPHONE_CALLSTART =
			SOUND_EVENTS.register("cellphone_callstart",
			() -> SoundEvent.m_262824_(new ResourceLocation(TorneZo.MOD_ID, "cellphone_callstart")));


	public static final RegistryObject<SoundEvent> CELLPHONE_HANGUP_SELF =
			SOUND_EVENTS.register("cellphone_hangup_self",
			() -> SoundEvent.m_262824_(new ResourceLocation(TorneZo.MOD_ID, "cellphone_hangup_self")));

	public static final RegistryObject<SoundEvent> CELLPHONE_HANGUP_PEER =
			SOUND_EVENTS.register("cellphone_hangup_peer",
			() -> SoundEvent.m_262824_(new ResourceLocation(TorneZo.MOD_ID, "cellphone_hangup_peer")));
	
	public static final RegistryObject<SoundEvent> CELLPHONE_RING =
			SOUND_EVENTS.register("cellphone_ring",
			() -> SoundEvent.m_262824_(new ResourceLocation(TorneZo.MOD_ID, "cellphone_ring")));
	
}
