package tornezo.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;
import tornezo.network.RadioNetwork.S2CCommandPlayBlock;
import tornezo.network.RadioNetwork.S2CCommandPlayGlobal;
import tornezo.network.RadioNetwork.S2CCommandStopAll;

/** /radio play, playat, playto and stop typed as commands, reaching the players each should, and OP level 2. */
class RadioCommandTest {

    private static <T> List<T> got(ServerPlayer p, Class<T> type) {
        return p.f_8906_.sent.stream().filter(type::isInstance).map(type::cast).toList();
    }

    private static void clear(ServerPlayer... players) {
        for (ServerPlayer p : players) {
            p.f_8906_.sent.clear();
            p.f_8906_.messages.clear();
        }
    }

    @Test
    void radioSubcommandsReachTheRightPlayersAndNeedOpLevelTwo(@TempDir Path dir) {
        Host host = Host.start(dir);
        ServerPlayer alice = host.join("Alice");
        ServerPlayer bob = host.join("Bob");
        alice.setPos(10.5, 64, 10.5);
        bob.setPos(256, 64, 0); // exactly at the 256-block limit of playat 0 64 0
        host.op(alice, 2);
        clear(alice, bob);

        // playat from the console: only players strictly within 256 blocks; the URL keeps its spaces.
        host.command("radio playat 0 64 0 file:/nonexistent/a b.ogg");
        List<S2CCommandPlayBlock> block = got(alice, S2CCommandPlayBlock.class);
        assertEquals(1, block.size());
        assertEquals(new BlockPos(0, 64, 0), block.get(0).pos);
        assertEquals("file:/nonexistent/a b.ogg", block.get(0).url);
        assertTrue(got(bob, S2CCommandPlayBlock.class).isEmpty());

        // An op-2 player: play at the player's own block, playat with relative coordinates; feedback to the player.
        clear(alice, bob);
        bob.setPos(5000, 64, 5000);
        host.command(alice, "radio play file:/nonexistent/c.ogg");
        host.command(alice, "radio playat ~ ~2 ~-1 file:/nonexistent/d.ogg");
        block = got(alice, S2CCommandPlayBlock.class);
        assertEquals(List.of(new BlockPos(10, 64, 10), new BlockPos(10, 66, 9)), block.stream().map(m -> m.pos).toList());
        assertTrue(alice.f_8906_.messages.get(0).getString().contains("for 1 nearby player(s)"));

        // playto: by name only that player, with @a everyone, each told its own entity id.
        clear(alice, bob);
        host.command("radio playto Bob file:/nonexistent/e.ogg");
        assertTrue(got(alice, S2CCommandPlayGlobal.class).isEmpty());
        assertEquals(bob.m_19879_(), got(bob, S2CCommandPlayGlobal.class).get(0).entityId);
        host.command("radio playto @a file:/nonexistent/f.ogg");
        assertEquals(alice.m_19879_(), got(alice, S2CCommandPlayGlobal.class).get(0).entityId);
        assertEquals(2, got(bob, S2CCommandPlayGlobal.class).size());

        // stop reaches every player on the server, wherever they are.
        clear(alice, bob);
        host.command("radio stop");
        assertEquals(1, got(alice, S2CCommandStopAll.class).size());
        assertEquals(1, got(bob, S2CCommandStopAll.class).size());

        // Below OP level 2 the command is refused: nothing sent, the player is told.
        clear(alice, bob);
        host.command(bob, "radio stop");
        host.command(bob, "radio playto @a file:/nonexistent/g.ogg");
        assertTrue(alice.f_8906_.sent.isEmpty() && bob.f_8906_.sent.isEmpty());
        assertEquals(2, bob.f_8906_.messages.size());
        host.stop();
    }
}
