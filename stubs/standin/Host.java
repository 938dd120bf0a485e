// Stand-in host (not served by any registry): loads the mod as Forge does and runs server and local client in one thread.
package standin;

import de.maxhenkel.voicechat.standin.VoiceHost;
import mezz.jei.standin.JeiHost;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;
import net.minecraftforge.registries.RegisterEvent;
import net.minecraftforge.server.ServerLifecycleHooks;
import standin.audio.LoopbackAudio;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One game launch loads the mods once (as Forge: construct with the mod bus, registration, common
 * and client setup); each start then makes a world: the server with its levels, commands, the
 * voice-chat and JEI plugin entry points, and the local client that the first joined player plays.
 */
public class Host {
    /** Players within this many blocks of each other track each other. */
    private static final double TRACKING_RANGE = 128;
    /** Mod id -> mod instance, in load order; filled once per launch. */
    private static final Map<String, Object> MODS = new LinkedHashMap<>();

    private final MinecraftServer server;
    private final Minecraft client;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Set<List<Integer>> tracking = new HashSet<>();

    private Host(MinecraftServer server, Minecraft client) {
        this.server = server;
        this.client = client;
    }

    public static Host start(Path worldDir) {
        Minecraft client = Minecraft.create();
        client.leave();
        if (MODS.isEmpty()) loadMods(client);
        MinecraftServer server = new MinecraftServer(worldDir);
        ServerLifecycleHooks.setCurrentServer(server);
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        VoiceHost.start(server);
        JeiHost.load();
        return new Host(server, client);
    }

    private static void loadMods(Minecraft client) {
        FMLEnvironment.dist = Dist.CLIENT;
        LoopbackAudio.open();
        List<IEventBus> buses = new ArrayList<>();
        for (Class<?> c : Scan.annotated(Mod.class)) {
            FMLJavaModLoadingContext ctx = new FMLJavaModLoadingContext();
            FMLJavaModLoadingContext.set(ctx);
            try {
                MODS.put(c.getAnnotation(Mod.class).value(), c.getConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("constructing mod " + c.getName(), e);
            } finally {
                FMLJavaModLoadingContext.set(null);
            }
            buses.add(ctx.getModEventBus());
        }
        for (IForgeRegistry<?> registry : ForgeRegistries.all()) postAll(buses, new RegisterEvent(registry));
        postAll(buses, new FMLCommonSetupEvent());
        postAll(buses, new FMLClientSetupEvent());
        postAll(buses, new RegisterParticleProvidersEvent(client.f_91061_));
        postAll(buses, new RegisterGuiOverlaysEvent(client.overlays));
    }

    private static void postAll(List<IEventBus> buses, Event event) {
        for (IEventBus bus : buses) bus.post(event);
    }

    public MinecraftServer server() { return server; }

    public ServerLevel overworld() { return server.m_129783_(); }

    public Minecraft client() { return client; }

    /** A player joins the overworld; the first to join is the one the local client plays. */
    public ServerPlayer join(String name) {
        ServerLevel level = overworld();
        ServerPlayer p = new ServerPlayer(server, level, name);
        server.m_6846_().add(p);
        players.add(p);
        if (client.f_91074_ == null) client.join(p);
        return p;
    }

    public void leave(ServerPlayer p) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(p));
        server.m_6846_().remove(p);
        players.remove(p);
        tracking.removeIf(pair -> pair.contains(p.m_19879_()));
        if (Minecraft.isLocal(p)) client.leave();
    }

    public void tick(int n) {
        for (int i = 0; i < n; i++) tick();
    }

    /** One game tick: the server's (with player tracking), then the local client's. */
    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, server));
        server.tickWorld();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, server));
        updateTracking();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        client.tick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        LoopbackAudio.render();
    }

    private void updateTracking() {
        for (ServerPlayer viewer : players) {
            for (ServerPlayer target : players) {
                if (viewer == target) continue;
                List<Integer> pair = List.of(viewer.m_19879_(), target.m_19879_());
                boolean inRange = viewer.m_284548_() == target.m_284548_()
                        && viewer.m_20280_(target) <= TRACKING_RANGE * TRACKING_RANGE;
                if (!inRange) tracking.remove(pair);
                else if (tracking.add(pair))
                    MinecraftForge.EVENT_BUS.post(new PlayerEvent.StartTracking(viewer, target));
            }
        }
    }

    /** A line typed on the server console (permission level 4); returns the command's result. */
    public int command(String line) {
        return server.getCommands().performCommand(server.createCommandSourceStack(), line);
    }

    /** Makes the player an operator of the level (0, the default, is none). */
    public void op(ServerPlayer p, int level) { server.setProfilePermissions(p, level); }

    /** A line typed by the player (with the player's op level). */
    public int command(ServerPlayer p, String line) {
        return server.getCommands().performCommand(
                new net.minecraft.commands.CommandSourceStack(p, server.getProfilePermissions(p)), line);
    }

    /** The player stands in the air at pos and places one of the item (or the block's item) there. */
    public InteractionResult place(ServerPlayer p, BlockPos pos, ItemLike item) {
        ItemStack stack = new ItemStack(item.m_5456_());
        p.m_21008_(InteractionHand.MAIN_HAND, stack);
        return stack.m_41720_().m_6225_(new UseOnContext(p.m_284548_(), p, InteractionHand.MAIN_HAND, stack, pos, Direction.UP));
    }

    /**
     * Right-click on a block as the game does, hand by hand: the block's own use unless the player
     * sneaks holding something, then the held item on the block, then the held item in the air.
     */
    public InteractionResult use(ServerPlayer p, BlockPos pos) {
        ServerLevel level = p.m_284548_();
        BlockHitResult hit = new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false);
        boolean holding = !p.m_21205_().m_41619_() || !p.m_21206_().m_41619_();
        for (InteractionHand hand : InteractionHand.values()) {
            if (!(p.m_6144_() && holding)) {
                BlockState state = level.m_8055_(pos);
                InteractionResult r = state.m_60664_(level, p, hand, hit);
                if (r.m_19077_()) return r;
            }
            ItemStack stack = p.m_21120_(hand);
            if (stack.m_41619_()) continue;
            InteractionResult r = stack.m_41720_().m_6225_(new UseOnContext(level, p, hand, stack, pos, Direction.UP));
            if (r.m_19077_()) return r;
            if (r == InteractionResult.FAIL) return r;
            r = useItem(p, hand);
            if (r.m_19077_()) return r;
        }
        return InteractionResult.PASS;
    }

    /** Right-click in the air with the item in the hand. */
    public InteractionResult useItem(ServerPlayer p, InteractionHand hand) {
        ItemStack stack = p.m_21120_(hand);
        if (stack.m_41619_()) return InteractionResult.PASS;
        InteractionResultHolder<ItemStack> r = stack.m_41720_().m_7203_(p.m_284548_(), p, hand);
        if (r.m_19095_() != stack) p.m_21008_(hand, r.m_19095_());
        return r.m_19089_();
    }

    /** The block at pos in the overworld is broken (its drops fall). */
    public void destroy(BlockPos pos) {
        overworld().m_46961_(pos, true);
    }

    /** The server stops: ServerStoppedEvent, and the local client leaves. */
    public void stop() {
        client.leave();
        MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent(server));
        ServerLifecycleHooks.setCurrentServer(null);
    }
}
