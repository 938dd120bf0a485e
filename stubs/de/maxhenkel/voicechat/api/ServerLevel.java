// Stand-in for the voice-chat API's ServerLevel (host API not served by any registry): only what this mod calls.
package de.maxhenkel.voicechat.api;

/** Wraps the game's ServerLevel. */
public class ServerLevel {
    private final net.minecraft.server.level.ServerLevel level;

    public ServerLevel(net.minecraft.server.level.ServerLevel level) { this.level = level; }

    public Object getServerLevel() { return level; }
}
