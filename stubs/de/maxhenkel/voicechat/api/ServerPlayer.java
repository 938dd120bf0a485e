// Stand-in for the voice-chat API's ServerPlayer (host API not served by any registry): only what this mod calls.
package de.maxhenkel.voicechat.api;

public class ServerPlayer extends Entity {
    private final net.minecraft.server.level.ServerPlayer player;

    public ServerPlayer(net.minecraft.server.level.ServerPlayer player) {
        super(player);
        this.player = player;
    }

    public ServerLevel getServerLevel() { return new ServerLevel(player.m_284548_()); }
}
