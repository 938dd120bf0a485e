// Stand-in for Forge's FMLCommonSetupEvent (host API not served by any registry): only what this mod calls.
package net.minecraftforge.fml.event.lifecycle;

public class FMLCommonSetupEvent extends ParallelDispatchEvent {}
