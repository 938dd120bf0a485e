// Stand-in for the voice-chat API's VoicechatConnection (host API not served by any registry): only what this mod calls.
package de.maxhenkel.voicechat.api;

/** A player's voice-chat connection. */
public class VoicechatConnection {
    private final ServerPlayer player;

    public VoicechatConnection(net.minecraft.server.level.ServerPlayer player) { this.player = new ServerPlayer(player); }

    public ServerPlayer getPlayer() { return player; }
}
