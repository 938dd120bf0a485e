package tornezo.block;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;
import tornezo.init.ModBlocks;
import tornezo.radio.RadioFrequencyManager;
import tornezo.voice.MicrophoneManager;

/** Placing, changing and breaking blocks through the mod's blocks: their entities live and go with them. */
class BlockLifecycleTest {

    @Test
    void entitiesFollowTheirBlocks(@TempDir Path dir) {
        Host host = Host.start(dir);
        try {
            ServerPlayer p = host.join("alice");
            ServerLevel level = host.overworld();
            String dim = level.m_46472_().m_135782_().toString();
            BlockPos tx = new BlockPos(0, 64, 0), mic = tx.m_7494_(), rx = new BlockPos(5, 64, 0);

            // A receiver registers when placed and unregisters when broken (its block looks up the
            // entity in m_6810_ before the entity is dropped).
            host.place(p, rx, ModBlocks.RADIO_RECEIVER.get());
            assertTrue(RadioFrequencyManager.get().getAllReceivers().stream().anyMatch(r -> r.pos.equals(rx)));
            host.destroy(rx);
            assertFalse(RadioFrequencyManager.get().getAllReceivers().stream().anyMatch(r -> r.pos.equals(rx)));

            // A microphone on a transmitter: switching it on changes only its state, so the same
            // entity stays and stays registered.
            host.place(p, tx, ModBlocks.RADIO_TRANSMITTER.get());
            host.place(p, mic, ModBlocks.MICROPHONE.get());
            MicrophoneBlockEntity before = (MicrophoneBlockEntity) level.m_7702_(mic);
            host.use(p, mic);
            assertSame(before, level.m_7702_(mic));
            assertTrue(before.isActive() && level.m_8055_(mic).m_61143_(MicrophoneBlock.ACTIVE));
            assertTrue(MicrophoneManager.isAnyActiveAtTransmitter(dim, tx));

            // Breaking the transmitter takes the microphone's support: it breaks too and unregisters.
            host.destroy(tx);
            assertTrue(level.m_8055_(mic).m_60795_());
            assertTrue(before.m_58901_());
            assertFalse(MicrophoneManager.isAnyActiveAtTransmitter(dim, tx));
        } finally {
            host.stop();
        }
    }
}
