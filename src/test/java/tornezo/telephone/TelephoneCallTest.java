package tornezo.telephone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import de.maxhenkel.voicechat.standin.VoiceHost;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;
import tornezo.block.TelephoneBlock;
import tornezo.block.TelephoneBlockEntity;
import tornezo.init.ModBlocks;
import tornezo.init.ModItems;
import tornezo.item.CellphoneItem;
import tornezo.network.RadioNetwork;

/** Telephones and cellphones dialled from their screens, answered and hung up. */
class TelephoneCallTest {

    Host host;

    @AfterEach
    void stop() { host.stop(); }

    static final BlockPos A = new BlockPos(0, 64, 0), B = new BlockPos(30, 64, 0);

    static boolean told(ServerPlayer p, String key) {
        return p.f_8906_.messages.stream().anyMatch(m -> m.getString().startsWith("message.glaidens_radio_mod." + key));
    }

    static boolean heard(ServerPlayer p, String sound) {
        return p.f_8906_.sounds.contains("glaidens_radio_mod:" + sound);
    }

    static void clear(ServerPlayer... ps) {
        for (ServerPlayer p : ps) { p.f_8906_.messages.clear(); p.f_8906_.sounds.clear(); }
    }

    /** Presses the digits and then the call (or save) key of the open keypad screen. */
    static void keypad(Host host, String digits, String key) {
        Screen s = host.client().f_91080_;
        for (char c : digits.toCharArray()) s.button(String.valueOf(c)).m_5691_();
        s.button(key).m_5691_();
    }

    /** Alice (the local client) sneaks on telephone A with empty hands and dials. */
    static void dialFromA(Host host, ServerPlayer alice, String number) {
        alice.setShiftKeyDown(true);
        host.use(alice, A);
        alice.setShiftKeyDown(false);
        keypad(host, number, "\u260E");
    }

    static int blockState(Host host, BlockPos pos) {
        return host.overworld().m_8055_(pos).m_61143_(TelephoneBlock.STATE);
    }

    static ItemStack cellphone() {
        return new ItemStack(ModItems.CELLPHONE.get());
    }

    @Test
    void telephonesCallTelephonesAndCellphones(@TempDir Path dir) {
        host = Host.start(dir);
        ServerPlayer alice = host.join("Alice"), bob = host.join("Bob");
        alice.setPos(0.5, 64, 1.5);
        bob.setPos(30.5, 64, 1.5);
        host.place(alice, A, ModBlocks.TELEPHONE.get());
        host.place(bob, B, ModBlocks.TELEPHONE.get());
        alice.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        bob.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        String numA = ((TelephoneBlockEntity) host.overworld().m_7702_(A)).getNumber();
        String numB = ((TelephoneBlockEntity) host.overworld().m_7702_(B)).getNumber();

        // Telephone to telephone: A waits, B rings; Bob picks up, both in call; Bob hangs up.
        dialFromA(host, alice, numB);
        assertTrue(told(alice, "telephone.calling"));
        assertEquals(3, TelephoneCallManager.getState(A));
        assertEquals(1, TelephoneCallManager.getState(B));
        assertEquals(1, blockState(host, B));
        host.tick(2);
        assertTrue(heard(bob, "phone_ring"));
        host.use(bob, B);
        assertEquals(2, TelephoneCallManager.getState(A));
        assertEquals(2, blockState(host, A));
        assertEquals(2, blockState(host, B));
        // In call, Alice's voice beside A comes out at B.
        VoiceHost.connect(alice);
        VoiceHost.connect(bob);
        VoiceHost.speak(alice, new short[960]);
        assertEquals("locational", VoiceHost.received(bob.m_20148_()).get(0).kind());
        host.use(bob, B);
        assertEquals(0, TelephoneCallManager.getState(A));
        assertEquals(0, blockState(host, A));
        assertEquals(0, blockState(host, B));

        // Calling its own number is refused; the caller can hang up from its own end too.
        clear(alice);
        dialFromA(host, alice, numA);
        assertTrue(told(alice, "telephone.cannot_call_self"));
        assertEquals(0, TelephoneCallManager.getState(A));
        dialFromA(host, alice, numB);
        host.use(alice, A);
        assertEquals(0, TelephoneCallManager.getState(B));
        assertEquals(0, blockState(host, B));

        // Telephone to cellphone: Bob's phone gets its number on the inventory tick.
        ItemStack bobCell = cellphone();
        bob.m_21008_(InteractionHand.MAIN_HAND, bobCell);
        host.tick(100);
        String bobNum = CellphoneItem.getNumber(bobCell);
        assertEquals(bob.m_20148_(), TelephoneRegistry.find(bobNum).uuid);
        dialFromA(host, alice, bobNum);
        assertEquals(1, TelephoneCallManager.getCellState(bob.m_20148_()));
        assertTrue(told(bob, "cellphone.incoming"));
        host.useItem(bob, InteractionHand.MAIN_HAND);
        assertEquals(2, TelephoneCallManager.getState(A));
        assertEquals(2, blockState(host, A));
        host.useItem(bob, InteractionHand.MAIN_HAND);
        assertEquals(0, TelephoneCallManager.getState(A));
        assertEquals(0, blockState(host, A));

        // Cellphone to telephone: Alice dials B from her cellphone's screen, Bob answers on B.
        ItemStack aliceCell = cellphone();
        alice.m_21008_(InteractionHand.MAIN_HAND, aliceCell);
        host.useItem(alice, InteractionHand.MAIN_HAND);
        keypad(host, numB, "\u260E");
        assertEquals(1, blockState(host, B));
        assertEquals(3, TelephoneCallManager.getCellState(alice.m_20148_()));
        clear(alice);
        host.use(bob, B);
        assertEquals(2, TelephoneCallManager.getCellState(alice.m_20148_()));
        assertTrue(heard(alice, "cellphone_callstart"));
        host.use(bob, B);
        assertEquals(0, TelephoneCallManager.getCellState(alice.m_20148_()));
        assertEquals(0, blockState(host, B));
        assertTrue(told(alice, "cellphone.call_ended"));
    }


    @Test
    void cellphonesRingPickUpRefuseAndHangUpOnLogout(@TempDir Path dir) {
        host = Host.start(dir);
        ServerPlayer alice = host.join("Alice"), bob = host.join("Bob"), carol = host.join("Carol");
        bob.setPos(100, 64, 0);
        carol.setPos(-100, 64, 0);
        ItemStack aliceCell = cellphone(), bobCell = cellphone(), carolCell = cellphone();
        alice.m_21008_(InteractionHand.MAIN_HAND, aliceCell);
        bob.m_21008_(InteractionHand.MAIN_HAND, bobCell);
        carol.m_21008_(InteractionHand.MAIN_HAND, carolCell);
        host.tick(100);
        String bobNum = CellphoneItem.getNumber(bobCell), carolNum = CellphoneItem.getNumber(carolCell);

        // Setting a number: a taken one and one that is not all digits are refused, a free one is set
        // and frees the old number.
        String oldNum = CellphoneItem.getNumber(aliceCell);
        host.useItem(alice, InteractionHand.MAIN_HAND);
        keypad(host, bobNum, "Save as own number");
        assertTrue(told(alice, "telephone.number_taken"));
        RadioNetwork.CHANNEL.sendToServer(new RadioNetwork.C2SCellphoneSetNumber(0, "12a4"));
        assertTrue(told(alice, "telephone.invalid_number"));
        String mine = oldNum.equals("424242") ? "434343" : "424242";
        host.useItem(alice, InteractionHand.MAIN_HAND);
        keypad(host, mine, "Save as own number");
        assertEquals(mine, CellphoneItem.getNumber(aliceCell));
        assertNull(TelephoneRegistry.find(oldNum));
        assertEquals(alice.m_20148_(), TelephoneRegistry.find(mine).uuid);

        // Yourself, an unknown number: refused, the unknown one with the fake dial tone.
        clear(alice);
        host.useItem(alice, InteractionHand.MAIN_HAND);
        keypad(host, mine, "\u260E");
        assertTrue(told(alice, "telephone.cannot_call_self"));
        String unknown = TelephoneRegistry.generateUnused();
        host.useItem(alice, InteractionHand.MAIN_HAND);
        keypad(host, unknown, "\u260E");
        assertTrue(told(alice, "telephone.no_such_number"));
        assertEquals(0, TelephoneCallManager.getCellState(alice.m_20148_()));
        host.tick(20);
        assertTrue(heard(alice, "cellphone_hangup_peer"));

        // Cellphone to cellphone: Bob rings, Alice hears the waiting tone, both from the server tick.
        clear(alice, bob);
        host.useItem(alice, InteractionHand.MAIN_HAND);
        keypad(host, bobNum, "\u260E");
        assertEquals(3, TelephoneCallManager.getCellState(alice.m_20148_()));
        assertEquals(1, TelephoneCallManager.getCellState(bob.m_20148_()));
        host.tick(130);
        assertTrue(heard(bob, "cellphone_ring"));
        assertTrue(heard(alice, "phone_waiting"));

        // Carol calling the busy Bob gets the busy message; Bob answers Alice.
        carol.f_8906_.messages.clear();
        tornezo.network.CellphoneServerLogic.dial(carol, bobNum);
        assertTrue(told(carol, "telephone.busy"));
        host.useItem(bob, InteractionHand.MAIN_HAND);
        assertEquals(2, TelephoneCallManager.getCellState(alice.m_20148_()));
        assertEquals(2, TelephoneCallManager.getCellState(bob.m_20148_()));

        // Bob logs out: the call ends on Alice's side and his number is free.
        clear(alice);
        host.leave(bob);
        assertEquals(0, TelephoneCallManager.getCellState(alice.m_20148_()));
        assertEquals(0, TelephoneCallManager.getCellState(bob.m_20148_()));
        assertTrue(told(alice, "cellphone.call_ended"));
        assertNull(TelephoneRegistry.find(bobNum));
        assertEquals(carol.m_20148_(), TelephoneRegistry.find(carolNum).uuid);
    }
}
