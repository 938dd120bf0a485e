// Stand-in for Forge's ServerLifecycleHooks (host API not served by any registry): only what this mod calls.
package net.minecraftforge.server;

import net.minecraft.server.MinecraftServer;

public class ServerLifecycleHooks {
    private static MinecraftServer current;

    public static MinecraftServer getCurrentServer() { return current; }

    /** Set by the stand-in host when a server starts (null when it stops). */
    public static void setCurrentServer(MinecraftServer server) { current = server; }
}
