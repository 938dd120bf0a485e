// Stand-in for the game's PlayerList (host API not served by any registry): only what this mod calls.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;

/** The players on the server. */
public class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();

    /** Stand-in: the player joins the server and the level it is in. */
    public void add(ServerPlayer player) {
        if (!players.contains(player)) players.add(player);
        player.m_284548_().addPlayer(player);
    }

    /** Stand-in: the player leaves the server and its level. */
    public void remove(ServerPlayer player) {
        players.remove(player);
        player.m_284548_().removePlayer(player);
    }

    /** getPlayers: a copy, in joining order. */
    public List<ServerPlayer> m_11314_() { return new ArrayList<>(players); }

    /** getPlayer by UUID */
    @Nullable
    public ServerPlayer m_11259_(UUID id) {
        for (ServerPlayer p : players) if (p.m_20148_().equals(id)) return p;
        return null;
    }
}
