// Stand-in for the game's LocalPlayer (host API not served by any registry): only what this mod calls.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * The client's own player. In single player it shows the integrated server's player: same name,
 * entity id and UUID, its position, hands and inventory; only the open menu (f_36096_) is its own.
 */
public class LocalPlayer extends Player {
    private final ServerPlayer server;

    public LocalPlayer(ClientLevel level, ServerPlayer server) {
        super(level, server.m_7755_().getString(), server.m_19879_());
        this.server = server;
    }

    /** Stand-in: the server's player this client plays. */
    public ServerPlayer serverPlayer() { return server; }

    @Override public double m_20185_() { return server.m_20185_(); }
    @Override public double m_20186_() { return server.m_20186_(); }
    @Override public double m_20189_() { return server.m_20189_(); }
    @Override public double m_20188_() { return server.m_20188_(); }
    @Override public BlockPos m_20183_() { return server.m_20183_(); }
    @Override public Vec3 m_20182_() { return server.m_20182_(); }
    @Override public Vec3 m_20299_(float partialTick) { return server.m_20299_(partialTick); }
    @Override public float getYRot() { return server.getYRot(); }
    @Override public boolean m_6144_() { return server.m_6144_(); }
    @Override public Inventory m_150109_() { return server.m_150109_(); }
    @Override public ItemStack m_21120_(InteractionHand hand) { return server.m_21120_(hand); }
    @Override public void m_21008_(InteractionHand hand, ItemStack stack) { server.m_21008_(hand, stack); }

    /** Closes the client's menu and tells the server to close its own. */
    @Override
    public void m_6915_() {
        super.m_6915_();
        server.m_6915_();
    }
}
