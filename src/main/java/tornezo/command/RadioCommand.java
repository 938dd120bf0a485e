/*
 * Adds a /radio command whose subcommands send RadioNetwork packets telling clients to play a URL
 * or stop playback. play and playat both end in playAt, which sends a block-positioned play packet
 * to players in the source's level that pass a distance bound. playto sends a global play packet
 * to chosen players, and stop sends a stop packet to every player in the server's list. Each
 * handler reports back to the source and returns a number as the command result.
 */
package tornezo.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Collection;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.PacketDistributor;

import tornezo.network.RadioNetwork;

public class RadioCommand {
	public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
		// Every subcommand hangs off this root, so all of them share its permission check.
		LiteralArgumentBuilder<CommandSourceStack> root = Commands.m_82127_("radio")
				.requires(src -> src.m_6761_(2)); // OP2

		// The URL is a greedy string, so it must be the last argument and takes the rest of the
		// input, spaces included.
		root.then(Commands.m_82127_("play")
				.then(Commands.m_82129_("url", StringArgumentType.greedyString())
						.executes(ctx -> playAtExecutor(ctx.getSource(), StringArgumentType.getString(ctx, "url")))));

		root.then(Commands.m_82127_("playat")
				.then(Commands.m_82129_("pos", BlockPosArgument.m_118239_())
						.then(Commands.m_82129_("url", StringArgumentType.greedyString())
								.executes(ctx -> playAt(ctx.getSource(), BlockPosArgument.m_264582_(ctx, "pos"), StringArgumentType.getString(ctx, "url"))))));

		// players is read back with m_91477_ as the ServerPlayer collection that playTo iterates.
		root.then(Commands.m_82127_("playto")
				.then(Commands.m_82129_("players", EntityArgument.m_91470_())
						.then(Commands.m_82129_("url", StringArgumentType.greedyString())
								.executes(ctx -> playTo(ctx.getSource(), EntityArgument.m_91477_(ctx, "players"), StringArgumentType.getString(ctx, "url"))))));

		root.then(Commands.m_82127_("stop")
				.executes(ctx -> stopAll(ctx.getSource())));

		dispatcher.register(root);
	}

	/**
	 * play has no position argument, so the source's own location, through m_81371_ and m_274446_,
	 * supplies the block position.
	 */
	private static int playAtExecutor(CommandSourceStack src, String url) throws CommandSyntaxException {
		BlockPos pos = BlockPos.m_274446_(src.m_81371_());
		return playAt(src, pos, url);
	}

	private static int playAt(CommandSourceStack src, BlockPos pos, String url) {
		ServerLevel level = src.m_81372_();
		int sent = 0;
		// Only players in the source's level are checked, so players in other levels never get the
		// packet, however close their coordinates.
		for (ServerPlayer sp : level.m_6907_()) {
			// The bound 256 * 256 is 65536; a player whose m_20275_ value for the block's x, y, z
			// is below it gets the packet.
			if (sp.m_20275_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_()) < 256 * 256) {
				RadioNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
						new RadioNetwork.S2CCommandPlayBlock(pos, url, 1.0f));
				sent++;
			}
		}
		// sent is changed inside the loop, so the feedback lambda below needs this final copy.
		final int nearby = sent;
		src.m_288197_(() -> Component.m_237113_("Playing at " + pos.m_123344_() + " for " + nearby + " nearby player(s)"), true);
		// Returns zero when nobody passes the check, while the feedback is still sent.
		return sent;
	}

	private static int playTo(CommandSourceStack src, Collection<ServerPlayer> players, String url) {
		for (ServerPlayer sp : players) {
			RadioNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
					new RadioNetwork.S2CCommandPlayGlobal(sp.m_19879_(), url, 1.0f));
		}
		src.m_288197_(() -> Component.m_237113_("Playing to " + players.size() + " player(s)"), true);
		return players.size();
	}

	private static int stopAll(CommandSourceStack src) {
		for (ServerPlayer sp : src.m_81377_().m_6846_().m_11314_()) {
			RadioNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
					new RadioNetwork.S2CCommandStopAll());
		}
		src.m_288197_(() -> Component.m_237113_("All command sounds stopped"), true);
		// Returns 1 whatever the player count, unlike the other handlers, which return how many
		// packets were sent.
		return 1;
	}
}
