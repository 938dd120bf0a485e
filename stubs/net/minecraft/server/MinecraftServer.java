// Stand-in for the game's MinecraftServer (host API not served by any registry): only what this mod calls.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.Vec3;

/** The server: its levels by key (overworld and nether), players, game rules, commands, tick counter, world folder. */
public class MinecraftServer {
    private final Path worldDir;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final GameRules gameRules = new GameRules();
    private final Commands commands;
    private final RecipeManager recipes = new RecipeManager();
    private final Map<UUID, Integer> opLevels = new HashMap<>();
    private int tickCount;

    public MinecraftServer(Path worldDir) {
        this.worldDir = worldDir;
        levels.put(Level.f_46428_, new ServerLevel(this, Level.f_46428_));
        levels.put(Level.f_46429_, new ServerLevel(this, Level.f_46429_));
        commands = new Commands();
    }

    /** getTickCount */
    public int m_129921_() { return tickCount; }

    /** getLevel: null for a key the server does not have. */
    @Nullable
    public ServerLevel m_129880_(ResourceKey<Level> key) { return levels.get(key); }

    /** overworld */
    public ServerLevel m_129783_() { return levels.get(Level.f_46428_); }

    /** getAllLevels */
    public Iterable<ServerLevel> m_129785_() { return levels(); }

    /** Stand-in: the levels, overworld first. */
    public List<ServerLevel> levels() { return new ArrayList<>(levels.values()); }

    /** getPlayerList */
    public PlayerList m_6846_() { return playerList; }

    /** getGameRules */
    public GameRules m_129900_() { return gameRules; }

    /** getRecipeManager */
    public RecipeManager m_129894_() { return recipes; }

    /** getWorldPath */
    public Path m_129843_(LevelResource resource) { return worldDir.resolve(resource.m_78187_()).normalize(); }

    /** Stand-in (the game's getProfilePermissions): the player's operator level, 0 unless set. */
    public int getProfilePermissions(ServerPlayer player) { return opLevels.getOrDefault(player.m_20148_(), 0); }

    /** Stand-in: makes the player an operator of this level (0 = none). */
    public void setProfilePermissions(ServerPlayer player, int level) { opLevels.put(player.m_20148_(), level); }

    /** Stand-in: the command dispatcher's owner. */
    public Commands getCommands() { return commands; }

    /** Stand-in: the console's command source (permission level 4). */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, m_129783_(), new Vec3(0, 0, 0), 4, "Server", null);
    }

    /** Stand-in: one server tick: the counter, then every level (its clock, block-entity tickers, players). */
    public void tickWorld() {
        tickCount++;
        for (ServerLevel level : levels()) level.tick();
    }
}
