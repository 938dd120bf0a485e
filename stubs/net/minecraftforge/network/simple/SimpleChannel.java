// Stand-in for Forge's SimpleChannel (host API not served by any registry): only what this mod calls.
package net.minecraftforge.network.simple;

import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * Every message crosses as bytes: encoded with its encoder, decoded with its decoder on the other side.
 * The local client handles what it is sent; other players' connections keep the decoded messages.
 */
public class SimpleChannel {
    private record Codec<M>(BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
                            BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {}

    private final ResourceLocation name;
    private final Map<Class<?>, Codec<?>> codecs = new HashMap<>();

    public SimpleChannel(ResourceLocation name) { this.name = name; }

    public <M> void registerMessage(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
                                    Function<FriendlyByteBuf, M> decoder,
                                    BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
        codecs.put(type, new Codec<>(encoder, decoder, handler));
    }

    @SuppressWarnings("unchecked")
    private <M> Codec<M> codec(M msg) {
        Codec<M> c = (Codec<M>) codecs.get(msg.getClass());
        if (c == null) throw new IllegalArgumentException("message not registered on " + name + ": " + msg.getClass());
        return c;
    }

    private <M> M transfer(Codec<M> c, M msg) {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        c.encoder().accept(msg, buf);
        return c.decoder().apply(buf);
    }

    public <M> void send(PacketDistributor.PacketTarget target, M msg) {
        Codec<M> c = codec(msg);
        for (ServerPlayer p : target.players()) {
            M received = transfer(c, msg);
            p.f_8906_.sent.add(received);
            if (Minecraft.isLocal(p)) {
                NetworkEvent.Context ctx = new NetworkEvent.Context(NetworkDirection.PLAY_TO_CLIENT, null);
                c.handler().accept(received, () -> ctx);
            }
        }
    }

    /** From the local client to the server: the handler sees the local client's player as sender. */
    public <M> void sendToServer(M msg) {
        ServerPlayer sender = Minecraft.localServerPlayer();
        if (sender == null) return;
        Codec<M> c = codec(msg);
        M received = transfer(c, msg);
        NetworkEvent.Context ctx = new NetworkEvent.Context(NetworkDirection.PLAY_TO_SERVER, sender);
        c.handler().accept(received, () -> ctx);
    }
}
