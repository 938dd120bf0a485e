// Stand-in for the game's ServerGamePacketListenerImpl (host API not served by any registry): only what this mod calls.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;

/** A player's connection: keeps everything delivered to the player where a test can read it. */
public class ServerGamePacketListenerImpl {
    /** Mod messages delivered by SimpleChannel and vanilla packets sent with m_9829_, in order. */
    public final List<Object> sent = new ArrayList<>();
    /** Chat and action-bar messages shown to the player. */
    public final List<Component> messages = new ArrayList<>();
    /** Ids of the sounds the player heard. */
    public final List<String> sounds = new ArrayList<>();

    public ServerGamePacketListenerImpl(ServerPlayer player) {}

    public void m_9829_(Packet<?> packet) { sent.add(packet); }
}
