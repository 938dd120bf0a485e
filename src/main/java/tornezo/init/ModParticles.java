/*
 * Registers a single particle type, radio_pulse, in the Forge particle registry; it carries no
 * data beyond its type.
 */
package tornezo.init;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import tornezo.TorneZo;

public class ModParticles {
	
	public static final DeferredRegister<ParticleType<?>> PARTICLES =
			DeferredRegister.create(ForgeRegistries.PARTICLE_TYPES, TorneZo.MOD_ID);
	
	/**
	 * The true argument sets the SimpleParticleType overrideLimiter flag.
	 */
	public static final RegistryObject<SimpleParticleType> RADIO_PULSE =
			PARTICLES.register("radio_pulse", () -> new SimpleParticleType(true));
	
}
