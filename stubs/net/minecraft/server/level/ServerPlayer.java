// Stand-in for the game's ServerPlayer (host API not served by any registry): only what this mod calls.
package net.minecraft.server.level;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;

/** A player on the server; what it is sent (messages, packets, sounds) is kept on its connection f_8906_. */
public class ServerPlayer extends Player {
    private final MinecraftServer server;
    public final ServerGamePacketListenerImpl f_8906_;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level, name);
        this.server = server;
        this.f_8906_ = new ServerGamePacketListenerImpl(this);
    }

    @Override public MinecraftServer m_20194_() { return server; }

    public ServerLevel m_284548_() { return (ServerLevel) m_9236_(); }

    @Override public void m_5661_(Component message, boolean overlay) { f_8906_.messages.add(message); }

    /** As the game does, the server closes an open menu that is no longer valid (e.g. the player walked away). */
    @Override
    public void tick() {
        super.tick();
        if (f_36096_ != null && !f_36096_.m_6875_(this)) m_6915_();
    }

    @Override public void m_213846_(Component message) { f_8906_.messages.add(message); }
}
