// Stand-in for Forge's FMLJavaModLoadingContext (host API not served by any registry): only what this mod calls.
package net.minecraftforge.fml.javafmlmod;

import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;

public class FMLJavaModLoadingContext {
    private static FMLJavaModLoadingContext current;
    private final IEventBus modBus = new EventBus();

    /** The context of the mod being constructed (the loader sets it around the mod's constructor). */
    public static FMLJavaModLoadingContext get() { return current; }

    public static void set(FMLJavaModLoadingContext ctx) { current = ctx; }

    public IEventBus getModEventBus() { return modBus; }
}
