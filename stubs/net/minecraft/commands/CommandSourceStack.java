// Stand-in for the game's CommandSourceStack (host API not served by any registry): only what this mod calls.
package net.minecraft.commands;

import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** Who runs a command: server, level, position, permission level, and the entity if any (null for the console). */
public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerLevel level;
    private final Vec3 position;
    private final int permissionLevel;
    private final String name;
    @Nullable
    private final Entity entity;

    public CommandSourceStack(MinecraftServer server, ServerLevel level, Vec3 position, int permissionLevel,
                              String name, @Nullable Entity entity) {
        this.server = server;
        this.level = level;
        this.position = position;
        this.permissionLevel = permissionLevel;
        this.name = name;
        this.entity = entity;
    }

    /** A player's source, at the player's position in the player's level. */
    public CommandSourceStack(ServerPlayer player, int permissionLevel) {
        this(player.m_284548_().m_7654_(), player.m_284548_(),
                new Vec3(player.m_20185_(), player.m_20186_(), player.m_20189_()),
                permissionLevel, player.m_7755_().getString(), player);
    }

    /** hasPermission */
    public boolean m_6761_(int level) { return permissionLevel >= level; }

    /** getPosition */
    public Vec3 m_81371_() { return position; }

    /** getLevel */
    public ServerLevel m_81372_() { return level; }

    /** getServer */
    public MinecraftServer m_81377_() { return server; }

    /** getEntity */
    @Nullable
    public Entity m_81373_() { return entity; }

    /** sendSuccess: the feedback goes to the source (a player's chat, or the console's stdout). */
    public void m_288197_(Supplier<Component> message, boolean broadcastToAdmins) {
        tell(message.get());
    }

    /** sendFailure */
    public void m_81352_(Component message) {
        tell(message);
    }

    private void tell(Component message) {
        if (entity instanceof ServerPlayer player) player.m_213846_(message);
        else if (entity == null) System.out.println("[" + name + "] " + message.getString());
    }
}
