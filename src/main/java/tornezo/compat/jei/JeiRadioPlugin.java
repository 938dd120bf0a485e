/*
 * Hooks into JEI to attach an information page to five of the mod's blocks, each showing the text
 * for a key string. JEI finds the class through its annotation and identifies it by the fixed UID.
 * registerRecipes turns each block into its item through m_5456_ and hands it with a key to
 * addInfo.
 */
package tornezo.compat.jei;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.registration.IRecipeRegistration;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import tornezo.TorneZo;
import tornezo.init.ModBlocks;

@JeiPlugin
public class JeiRadioPlugin implements IModPlugin {
	/**
	 * JEI identifies the plugin by this id, so it has to stay fixed and must not clash with
	 * another plugin's id.
	 */
	private static final ResourceLocation UID = new ResourceLocation(TorneZo.MOD_ID, "jei_plugin");

	@Override
	public ResourceLocation getPluginUid() {
		return UID;
	}

	@Override
	public void registerRecipes(IRecipeRegistration registration) {
		// Info entries for key items
		addInfo(registration, ModBlocks.RADIO_TRANSMITTER.get().m_5456_(), "jei.glaidens_radio_mod.radio_transmitter");
		addInfo(registration, ModBlocks.RADIO_RECEIVER.get().m_5456_(), "jei.glaidens_radio_mod.radio_receiver");
		addInfo(registration, ModBlocks.HIGH_QUALITY_RADIO_RECEIVER.get().m_5456_(), "jei.glaidens_radio_mod.high_quality_radio_receiver");
		addInfo(registration, ModBlocks.RADIO_TOWER.get().m_5456_(), "jei.glaidens_radio_mod.radio_tower");
		// RADIO, the boombox and the other blocks get no page; each one needs its own addInfo line
		// here.
		addInfo(registration, ModBlocks.SMART_RADIO_TOWER.get().m_5456_(), "jei.glaidens_radio_mod.smart_radio_tower");
	}

	/**
	 * Wraps the item in a new ItemStack and registers it as an ITEM_STACK ingredient, with the key
	 * passed through Component.m_237115_.
	 */
	private static void addInfo(IRecipeRegistration registration, Item item, String key) {
		registration.addIngredientInfo(new ItemStack(item), VanillaTypes.ITEM_STACK, Component.m_237115_(key));
	}
}
