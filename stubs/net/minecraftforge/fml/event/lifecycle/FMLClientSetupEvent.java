// Stand-in for Forge's FMLClientSetupEvent (host API not served by any registry): only what this mod calls.
package net.minecraftforge.fml.event.lifecycle;

public class FMLClientSetupEvent extends ParallelDispatchEvent {}
