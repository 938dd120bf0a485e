/*
 * Builds one world in which every registry the mod keeps holds an entry: a microphone switched on
 * over a transmitter, a loudspeaker, a receiver, and a walkie-talkie that is transmitting. A
 * single assertion first proves all of them are filled, so the later checks cannot pass on
 * registries that were empty from the start. The host is then stopped and each registry is queried
 * again with the same dimension, position and player id.
 */
package tornezo;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;
import tornezo.init.ModBlocks;
import tornezo.init.ModItems;
import tornezo.radio.RadioFrequencyManager;
import tornezo.voice.LoudspeakerManager;
import tornezo.voice.MicrophoneManager;
import tornezo.voice.WalkieTalkieManager;

/** Stopping the server clears every registry, so nothing carries into the next world. */
class ServerStopTest {

    @Test
    void stoppingTheServerClearsEveryRegistry(@TempDir Path dir) {
        Host host = Host.start(dir);
        ServerPlayer alice = host.join("Alice");
        // Kept as a string because the microphone registry is keyed by dimension name plus
        // transmitter position.
        String dim = host.overworld().m_46472_().m_135782_().toString();
        // The microphone sits directly above the transmitter, which it needs as its support.
        BlockPos tx = new BlockPos(2, 64, 0), mic = tx.m_7494_();
        host.place(alice, tx, ModBlocks.RADIO_TRANSMITTER.get());
        host.place(alice, mic, ModBlocks.MICROPHONE.get());
        // Using the placed microphone switches it on, which is what registers it as active at tx.
        host.use(alice, mic);
        host.place(alice, new BlockPos(-2, 64, 0), ModBlocks.LOUDSPEAKER.get());
        host.place(alice, new BlockPos(0, 64, 4), ModBlocks.RADIO_RECEIVER.get());
        ItemStack walkie = new ItemStack(ModItems.WALKIE_TALKIE.get());
        alice.m_21008_(InteractionHand.MAIN_HAND, walkie);
        Minecraft mc = host.client();
        // The walkie-talkie's use is run with the client's level and player, the way a player's
        // own use would reach it.
        walkie.m_41720_().m_7203_(mc.f_91073_, mc.f_91074_, InteractionHand.MAIN_HAND);
        assertTrue(MicrophoneManager.isAnyActiveAtTransmitter(dim, tx) && !LoudspeakerManager.all().isEmpty()
                && WalkieTalkieManager.isTransmitting(alice.m_20148_())
                && !RadioFrequencyManager.get().getAllReceivers().isEmpty());

        host.stop();
        assertFalse(MicrophoneManager.isAnyActiveAtTransmitter(dim, tx));
        assertTrue(LoudspeakerManager.all().isEmpty());
        assertFalse(WalkieTalkieManager.isTransmitting(alice.m_20148_()));
        assertTrue(RadioFrequencyManager.get().getAllReceivers().isEmpty());
        // Transmitters are checked too, since the one placed at tx registered itself even though
        // the first assertion does not test it.
        assertTrue(RadioFrequencyManager.get().getAllTransmitters().isEmpty());
    }
}
