/*
 * Entry point for the mod. The constructor attaches every deferred register to the mod event bus
 * and hooks the two lifecycle handlers; on a physical client it also wires ClientSetup. Common
 * setup queues network registration and adds game-bus listeners: a per-tick server job, resets of
 * static managers after the server stops, the command tree, a player-tracking hook and logout
 * cleanup. Client setup registers every screen and then runs ClientSetup.init.
 */
package tornezo;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;

import tornezo.client.ClientSetup;
import tornezo.init.ModBlockEntities;
import tornezo.init.ModBlocks;
import tornezo.init.ModCreativeTabs;
import tornezo.init.ModItems;
import tornezo.init.ModMenuTypes;
import tornezo.init.ModParticles;
import tornezo.init.ModRecipes;
import tornezo.init.ModSounds;
import tornezo.network.RadioNetwork;
import tornezo.radio.RadioFrequencyManager;
import tornezo.screen.BoomboxScreen;
import tornezo.screen.CassetteHolderScreen;
import tornezo.screen.CassetteRecorderScreen;
import tornezo.screen.LoudspeakerScreen;
import tornezo.screen.RadioReceiverScreen;
import tornezo.screen.RadioScreen;
import tornezo.screen.RadioStationScreen;
import tornezo.screen.RadioTransmitterScreen;
import tornezo.screen.RedstoneDynamicScreen;
import tornezo.screen.SmartRadioTowerScreen;
import tornezo.screen.TelephoneScreen;
import tornezo.screen.TransmitterPlaylistScreen;
import tornezo.screen.WalkieTalkieScreen;

/** Forge loads this class under the annotation's id. */
@Mod(TorneZo.MOD_ID)
public class TorneZo {

    public static final String MOD_ID = "glaidens_radio_mod";

    // ── Game rule — base radio tower range in blocks ─
    // Change with: /gamerule radioTowerRange <blocks>
    // Default 1700 blocks.
    public static final net.minecraft.world.level.GameRules.Key<net.minecraft.world.level.GameRules.IntegerValue>
            RULE_TOWER_RANGE = net.minecraft.world.level.GameRules.m_46189_(
                    "radioTowerRange",
                    net.minecraft.world.level.GameRules.Category.MISC,
                    net.minecraft.world.level.GameRules.IntegerValue.m_46312_(1700));

    public TorneZo() {
        // This bus carries registry and lifecycle events only. The game events added in
        // commonSetup go to MinecraftForge.EVENT_BUS instead.
        IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();

        // Deferred registers have to be attached during construction, before Forge fires registry
        // events. ModBlocks supplies two of them (blocks and block items), and ModItems adds a
        // separate item register.
        ModBlocks.BLOCKS.register(bus);
        ModBlocks.ITEMS.register(bus);
        ModItems.ITEMS.register(bus);
        ModBlockEntities.BLOCK_ENTITIES.register(bus);
        ModMenuTypes.MENUS.register(bus);
        ModRecipes.RECIPE_SERIALIZERS.register(bus);
        ModCreativeTabs.TABS.register(bus);
        ModParticles.PARTICLES.register(bus);
        ModSounds.SOUND_EVENTS.register(bus);

        // Forge infers each listener's event type from the handler's parameter, so these method
        // references bind the common and client setup events.
        bus.addListener(this::commonSetup);
        bus.addListener(this::clientSetup);

        // Checked on the physical side, so a dedicated server never touches ClientSetup.
        if (FMLEnvironment.dist == Dist.CLIENT)
            ClientSetup.registerModBusEvents(bus);
    }

    // ── Server tick: cellphone ring scheduler ─────────────────────

    /** Plays the ring sound for online cellphone owners whose call side is in state 1. */
    private static void tickCellphoneRingtones(net.minecraft.server.MinecraftServer server) {
        // Scans the sides returned by snapshot() and keeps those owned by a cellphone in state 1.
        // When the owner is not online the lookup returns null and that side is skipped, so no one
        // hears a ring.
        for (tornezo.telephone.TelephoneCallManager.CallSide side : tornezo.telephone.TelephoneCallManager.snapshot()) {
            if (side.ownIsCell && side.state == 1) {
                net.minecraft.server.level.ServerPlayer p = server.m_6846_().m_11259_(side.ownUuid);
                if (p != null) tornezo.network.CellphoneServerLogic.playRingAt(p);
            }
        }
    }

    /** Plays the waiting tone for online cellphone owners whose call side is in state 3. */
    private static void tickCellphoneWaitingTones(net.minecraft.server.MinecraftServer server) {
        // Same scan as the ring method, but for state 3. It is driven on a 60-tick cadence rather
        // than 130.
        for (tornezo.telephone.TelephoneCallManager.CallSide side : tornezo.telephone.TelephoneCallManager.snapshot()) {
            if (side.ownIsCell && side.state == 3) {
                net.minecraft.server.level.ServerPlayer p = server.m_6846_().m_11259_(side.ownUuid);
                if (p != null) tornezo.network.CellphoneServerLogic.playWaitingAt(p);
            }
        }
    }

    private void commonSetup(final FMLCommonSetupEvent e) {
        // enqueueWork defers RadioNetwork.register onto the main thread instead of the parallel
        // setup thread.
        e.enqueueWork(RadioNetwork::register);

        // ── Server tick: apply in-game range change + check proximity ─
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.addListener(
                (net.minecraftforge.event.TickEvent.ServerTickEvent evt) -> {
                    // Only the END phase gets past this check, so the body runs once per server
                    // tick rather than twice.
                    if (evt.phase != net.minecraftforge.event.TickEvent.Phase.END) return;
                    net.minecraft.server.MinecraftServer server =
                            net.minecraftforge.server.ServerLifecycleHooks.getCurrentServer();
                    // A common-bus listener can fire with no running server, and getCurrentServer
                    // then yields null.
                    if (server == null) return;
                    int tick = server.m_129921_();
                    // The remainder check runs this block on ticks 0, 20, 40 and so on. At the
                    // normal 20 ticks per second, that is once a second.
                    if (tick % 20 == 0) {
                        // Apply any gamerule change from in-game commands
                        int grRange = server.m_129900_().m_46215_(RULE_TOWER_RANGE);
                        // The gamerule value is copied into RadioConfig only when it differs. For
                        // example, `/gamerule radioTowerRange 2000` takes effect within 20 ticks.
                        // No clamping happens here, so any integer the rule holds is passed
                        // through.
                        if (grRange != tornezo.radio.RadioConfig.getTowerBaseRadius()) {
                            tornezo.radio.RadioConfig.setTowerBaseRadius(grRange);
                        }
                        // Boombox proximity and receiver updates share the 20-tick gate with the
                        // range sync. They therefore always see the tower radius as of this same
                        // tick.
                        RadioNetwork.checkBoomboxPlayers(server);
                        RadioNetwork.tickRadioReceivers(server);
                    }
                    // Fake-dial notification tick.
                    tornezo.network.CellphoneFakeDialTracker.tick(server);

                    // Cellphone ring scheduler — 6.5s intervals (130 ticks).
                    if (tick % 130 == 0) {
                        // Fires on ticks 0, 130, 260 and so on. On every multiple of 780 the ring
                        // and waiting-tone passes both run in the same tick, but they pick
                        // different states.
                        tickCellphoneRingtones(server);
                    }
                    // Waiting-tone ping every 3s (60 ticks).
                    if (tick % 60 == 0) {
                        tickCellphoneWaitingTones(server);
                    }
                });

        // Server stop: wipe every per-world registry.
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.addListener(
                (net.minecraftforge.event.server.ServerStoppedEvent evt) -> RadioFrequencyManager.reset());
        // These managers hold static state that outlives one server in the same JVM, for example
        // when leaving one single-player world and opening another. Each is reset after the server
        // stops so nothing carries into the next world.
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.addListener(
                (net.minecraftforge.event.server.ServerStoppedEvent evt) -> tornezo.telephone.TelephoneRegistry.reset());
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.addListener(
                (net.minecraftforge.event.server.ServerStoppedEvent evt) ->
                        tornezo.telephone.TelephoneCallManager.reset());
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.addListener(
                (net.minecraftforge.event.server.ServerStoppedEvent evt) ->
                        tornezo.voice.RadioStationManager.reset());
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.addListener(
                (net.minecraftforge.event.server.ServerStoppedEvent evt) ->
                        tornezo.voice.RadioStationRegistry.reset());
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.addListener(
                (net.minecraftforge.event.server.ServerStoppedEvent evt) ->
                        tornezo.network.CellphoneFakeDialTracker.reset());
        // These three resets share one listener, so within it they always run in this order.
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.addListener(
                (net.minecraftforge.event.server.ServerStoppedEvent evt) -> {
                    tornezo.voice.WalkieTalkieManager.reset();
                    tornezo.voice.LoudspeakerManager.reset();
                    tornezo.voice.MicrophoneManager.reset();
                });

        // ── /radio command tree ──────────────────────────────────
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.addListener(
                (net.minecraftforge.event.RegisterCommandsEvent evt) ->
                        tornezo.command.RadioCommand.register(evt.getDispatcher()));

        // ── Player begins tracking another player → let the
        //    network layer sync the tracked player to the viewer ─
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.addListener(
                (net.minecraftforge.event.entity.player.PlayerEvent.StartTracking evt) -> {
                    net.minecraft.world.entity.Entity target = evt.getTarget();
                    // Both pattern checks must pass. Tracking between two server players reaches
                    // onStartTracking; any other entity or viewer returns early.
                    if (!(target instanceof net.minecraft.server.level.ServerPlayer tp)) return;
                    net.minecraft.world.entity.player.Player viewer = evt.getEntity();
                    if (!(viewer instanceof net.minecraft.server.level.ServerPlayer sp)) return;
                    tornezo.network.RadioNetwork.onStartTracking(sp, tp);
                });

        // ── Logout cleanup: clear walkie-talkie channels, radio
        //    stations, cellphone registry entries and call state
        //    when a player leaves the server ─────────────────
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.addListener(
                (net.minecraftforge.event.entity.player.PlayerEvent.PlayerLoggedOutEvent evt) -> {
                    var p = evt.getEntity();
                    // Only server-side players are cleaned up, and sp gives access to the UUID and
                    // inventory used below.
                    if (!(p instanceof net.minecraft.server.level.ServerPlayer sp)) return;

                    // Walkie-talkie + station listens
                    tornezo.voice.WalkieTalkieManager.clearForUuid(sp.m_20148_());
                    // Both managers are cleared by the player's UUID, so walkie-talkie and station
                    // entries keyed on it do not linger while the player is offline.
                    tornezo.voice.RadioStationManager.clearForUuid(sp.m_20148_());

                    // Cellphone registry — find every cell number in this
                    // player's main inventory and unregister
                    for (var stack : sp.m_150109_().f_35974_) {
                        // Only stacks in this inventory list are examined. Each cellphone with a
                        // non-empty number is unregistered under this player's UUID; phones whose
                        // number is empty are skipped.
                        if (stack.m_41720_() instanceof tornezo.item.CellphoneItem) {
                            String n = tornezo.item.CellphoneItem.getNumber(stack);
                            if (!n.isEmpty())
                                tornezo.telephone.TelephoneRegistry.unregisterCell(n, sp.m_20148_());
                        }
                    }

                    // Hang up any call the player is part of (state 0 = no call).
                    if (tornezo.telephone.TelephoneCallManager.getCellState(sp.m_20148_()) != 0) {
                        // getCellState returns 0 when there is no call, so hangup is called only
                        // for players who are ringing, waiting or talking.
                        tornezo.network.CellphoneServerLogic.hangup(sp);
                    }
                });
    }

    private void clientSetup(final FMLClientSetupEvent e) {
        // All screen registrations run together on the main thread after parallel client setup.
        // ClientSetup.init comes last, once every screen is registered.
        e.enqueueWork(() -> {
            RadioScreen.register();
            BoomboxScreen.register();
            CassetteRecorderScreen.register();
            CassetteHolderScreen.register();
            RedstoneDynamicScreen.register();
            RadioTransmitterScreen.register();
            RadioReceiverScreen.register();
            SmartRadioTowerScreen.register();
            TransmitterPlaylistScreen.register();
            WalkieTalkieScreen.register();
            LoudspeakerScreen.register();
            TelephoneScreen.register();
            RadioStationScreen.register();
            tornezo.screen.CellphoneScreen.register();
            ClientSetup.init();
        });
    }
}
