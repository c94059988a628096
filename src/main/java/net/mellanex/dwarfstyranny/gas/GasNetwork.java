/*
 * Keeps a cache of gas networks for each server level and moves gas through each network once per
 * update window. A network is found by walking connected blocks from a ticking block. tick looks
 * up or discovers the network and waits for the network's phase tick within the window. It then
 * runs transfer twice: first filling consumers from extractors and tank columns, then filling
 * tanks from extractors. Each pass turns block state into demands and edge capacities on a
 * prebuilt GasFlowSolver graph, solves it, applies the results and re-solves when blocks accept
 * less than planned. Per-window usage maps on the cache are shared by every network of the level,
 * and chunk or level events and invalidate drop cached networks so the next tick rebuilds them.
 */
package net.mellanex.dwarfstyranny.gas;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.mellanex.dwarfstyranny.advancement.ModAdvancements;
import net.mellanex.dwarfstyranny.block.AirExtractorBlock;
import net.mellanex.dwarfstyranny.block.MythrilPipeBlock;
import net.mellanex.dwarfstyranny.block.MythrilTankBlock;
import net.mellanex.dwarfstyranny.block.entity.AirExtractorBlockEntity;

/** Cached gas networks per level and the per-window gas flow through them. */
@EventBusSubscriber(modid = "dwarfs_tyranny")
public final class GasNetwork {
	/**
	 * Keyed weakly by level, so a cache does not keep its level reachable; levelUnload also
	 * removes entries explicitly.
	 */
	private static final Map<ServerLevel, Cache> CACHES = new WeakHashMap<>();

	/**
	 * Phase of a removed network and the last window in which a rebuilt network may inherit it.
	 */
	private record ScheduleHint(int phase, long expires) {}

	private static final class Cache {
		/**
		 * Position to the network that contains it; tick looks a position up here before
		 * discovering anything.
		 */
		final Map<BlockPos, Network> nodes = new HashMap<>();
		/**
		 * Chunk key to the networks whose blocks or whose blocks' neighbours lie in that chunk, so
		 * chunkChanged can drop them.
		 */
		final Map<Long, Set<Network>> chunks = new HashMap<>();
		/**
		 * Gas each extractor has already output in the current window, summed over both passes and
		 * over networks, so a later pass only asks for the remainder.
		 */
		final Map<BlockPos, Integer> used = new HashMap<>();
		/**
		 * Flow already used per Limit key in the current window; keys are Connection and Port
		 * records compared by value, so a rebuilt network or the second pass sees the same
		 * remaining budget.
		 */
		final Map<Object, Integer> directUsed = new HashMap<>();
		final Map<BlockPos, ScheduleHint> scheduleHints = new HashMap<>();
		/**
		 * Window index after the one this cache was created in; tick does nothing before it.
		 */
		final long firstWindow;
		long window = Long.MIN_VALUE;

		Cache(long now) {
			firstWindow = windowAt(now) + 1;
		}

		/**
		 * Called on every tick with the current window, so usage is reset only when the window
		 * changes. A hint stored with expiry w+1 survives advance(w+1) and is dropped at
		 * advance(w+2).
		 */
		void advance(long next) {
			if (window != next) {
				used.clear();
				directUsed.clear();
				window = next;
				scheduleHints.values().removeIf(hint -> hint.expires < next);
			}
		}

		/**
		 * nodes.remove(pos, network) deletes only entries that still point at this network, so a
		 * position already claimed by a newer network keeps its entry.
		 */
		void remove(Network network) {
			if (network == null) return;
			// Keep the phase of a removed network so a rebuilt network can inherit it.
			for (BlockPos pos : network.extractors) {
				// Expires one window after the current one, so a rebuild in this window or the
				// next can still take the old phase.
				scheduleHints.put(pos, new ScheduleHint(network.phase, window + 1));
			}
			for (BlockPos pos : network.nodes) nodes.remove(pos, network);
			for (long chunk : network.chunks) {
				Set<Network> affected = chunks.get(chunk);
				if (affected != null) {
					affected.remove(network);
					if (affected.isEmpty()) chunks.remove(chunk);
				}
			}
		}
	}

	/**
	 * A pipe's outgoing edge toward one face; used to choose which direction to animate.
	 */
	private record Branch(Direction direction, GasFlowSolver.Edge edge) {}
	private record Pipe(BlockPos pos, List<Branch> branches) {}
	/**
	 * Keys a face's throughput limit: output true for the edge leaving the block, false for the
	 * edge entering it.
	 */
	private record Port(BlockPos pos, Direction face, boolean output) {}
	private record Connection(BlockPos first, BlockPos second) {}
	/**
	 * Pairs a solver edge with its nominal capacity and the key under which its usage is shared.
	 */
	private record Limit(Object key, GasFlowSolver.Edge edge, int maximum) {}

	/** The cached graph is condensed into a flow network. Connections and machine
	 * faces carry throughput limits, and storage tanks act as both sources and sinks. */
	private static final class Network {
		final Set<BlockPos> nodes = new HashSet<>();
		/**
		 * Chunks of every node and of every node's six neighbours, so a change in an adjacent
		 * chunk also drops the network.
		 */
		final Set<Long> chunks = new HashSet<>();
		final List<GasColumn> columns = new ArrayList<>();
		final List<BlockPos> extractors = new ArrayList<>();
		final List<BlockPos> consumers = new ArrayList<>();
		final List<Pipe> pipes = new ArrayList<>();
		final List<Limit> limits = new ArrayList<>();
		GasFlowSolver solver;
		/**
		 * Edges from each tank column terminal to the sink; their capacity decides how much each
		 * column may take in a pass.
		 */
		GasFlowSolver.Edge[] sinks;
		GasFlowSolver.Edge[] consumerSinks;
		int[] consumerAccepted;
		/**
		 * demand and alreadySent are indexed like the solver sources: extractors first, then one
		 * entry per tank column.
		 */
		int[] demand;
		int[] alreadySent;
		int[] accepted;
		/**
		 * Window in which this network last transferred; stops a repeat transfer when several of
		 * its blocks tick in one window.
		 */
		long lastWindow = Long.MIN_VALUE;
		// Tick offset within the update window at which this network transfers.
		int phase;
	}

	private GasNetwork() {}

	/**
	 * With an interval of 20, tick 45 gives window 2 and tick -1 gives window -1, because floorDiv
	 * rounds down; an interval below 1 is treated as 1.
	 */
	private static long windowAt(long tick) {
		return Math.floorDiv(tick, Math.max(1, GasSettings.FLOW_UPDATE_INTERVAL));
	}

	/**
	 * Drops the network at pos and any network on its six neighbours, so a changed block and every
	 * network it might join or split are rebuilt on their next tick.
	 */
	public static void invalidate(ServerLevel level, BlockPos pos) {
		Cache cache = CACHES.get(level);
		if (cache == null) return;
		cache.remove(cache.nodes.get(pos));
		for (Direction direction : Direction.values()) cache.remove(cache.nodes.get(pos.relative(direction)));
	}

	/**
	 * Breadth-first walk from start over positions that GasConnections.connects links. It collects
	 * extractors, consumers and tank columns, assigns a phase, builds the flow graph and registers
	 * the network in the cache.
	 */
	private static Network discover(ServerLevel level, BlockPos start, Cache cache) {
		Network network = new Network();
		ArrayDeque<BlockPos> queue = new ArrayDeque<>();
		Set<BlockPos> columnBlocks = new HashSet<>();
		// Stored immutable because keys in the sets and maps must not change after insertion.
		network.nodes.add(start.immutable());
		queue.add(start.immutable());

		while (!queue.isEmpty()) {
			BlockPos pos = queue.removeFirst();
			network.chunks.add(ChunkPos.asLong(pos));
			if (level.getBlockState(pos).getBlock() instanceof AirExtractorBlock) network.extractors.add(pos);
			if (level.getBlockEntity(pos) instanceof GasConsumer) network.consumers.add(pos);
			// A tank column is added once; its other blocks are skipped through columnBlocks when
			// the walk reaches them.
			if (level.getBlockState(pos).getBlock() instanceof MythrilTankBlock && !columnBlocks.contains(pos)) {
				GasColumn column = GasColumn.at(level, pos);
				network.columns.add(column);
				columnBlocks.addAll(column.blocks());
			}
			for (Direction direction : Direction.values()) {
				BlockPos adjacent = pos.relative(direction);
				network.chunks.add(ChunkPos.asLong(adjacent));
				// network.nodes.add returns false for a position already seen, so each position is
				// queued once.
				if (GasConnections.connects(level, pos, direction) && network.nodes.add(adjacent)) queue.addLast(adjacent);
			}
		}

		// Sorting makes the first extractor, and so the phase and the solver source order,
		// independent of walk order.
		network.extractors.sort(Comparator.comparingLong(BlockPos::asLong));
		// Derived from block positions, not object identity, so it is deterministic.
		network.phase = GasSettings.flowPhase(network.extractors.isEmpty() ? start.asLong() : network.extractors.getFirst().asLong());
		// Inherit the phase of a previous network sharing an extractor; the hints of
		// every extractor in this network are consumed.
		boolean inherited = false;
		for (BlockPos pos : network.extractors) {
			ScheduleHint hint = cache.scheduleHints.remove(pos);
			// When several extractors carry hints, the first in sorted order decides the phase.
			if (!inherited && hint != null) {
				network.phase = hint.phase;
				inherited = true;
			}
		}
		// Columns are sorted by their first block so column indices, and with them the solver
		// source indices, are stable.
		network.columns.sort(Comparator.comparingLong(column -> column.blocks().getFirst().asLong()));
		network.consumers.sort(Comparator.comparingLong(BlockPos::asLong));
		buildGraph(level, network);
		for (BlockPos pos : network.nodes) cache.nodes.put(pos, network);
		for (long chunk : network.chunks) cache.chunks.computeIfAbsent(chunk, key -> new HashSet<>()).add(network);
		return network;
	}

	private static void buildGraph(ServerLevel level, Network network) {
		// Sorted so vertex indices do not depend on HashSet order.
		List<BlockPos> positions = network.nodes.stream().sorted(Comparator.comparingLong(BlockPos::asLong)).toList();
		Map<BlockPos, Integer> indices = new HashMap<>();
		Map<BlockPos, Integer> tankColumns = new HashMap<>();
		Map<BlockPos, List<Branch>> branches = new HashMap<>();
		for (int i = 0; i < positions.size(); i++) {
			indices.put(positions.get(i), i);
			if (level.getBlockState(positions.get(i)).getBlock() instanceof MythrilPipeBlock) branches.put(positions.get(i), new ArrayList<>());
		}
		for (int i = 0; i < network.columns.size(); i++) for (BlockPos pos : network.columns.get(i).blocks()) tankColumns.put(pos, i);

		List<Connection> connections = new ArrayList<>();
		for (BlockPos pos : positions) for (Direction direction : Direction.values()) {
			BlockPos neighbor = pos.relative(direction);
			// The pos < neighbor check records each adjacent pair once.
			if (indices.containsKey(neighbor) && pos.asLong() < neighbor.asLong()
					&& GasConnections.connects(level, pos, direction)
					// Blocks of the same tank column are joined through the column's
					// terminal, not by direct connections.
					&& !(tankColumns.containsKey(pos) && Objects.equals(tankColumns.get(pos), tankColumns.get(neighbor)))) {
				connections.add(new Connection(pos, neighbor));
			}
		}

		// Vertex layout: node i has in vertex 2i and out vertex 2i+1, column terminals follow,
		// then an input and output vertex per connection, then the sink. For 3 nodes, 1 column and
		// 2 connections: terminal 6, links 7, connection vertices 7 to 10, sink 11, 12 vertices.
		int terminals = positions.size() * 2;
		int links = terminals + network.columns.size();
		int sink = links + connections.size() * 2;
		// Extractors are sourced at their out vertex and columns at their terminal, in the same
		// order as demand.
		int[] sources = new int[network.extractors.size() + network.columns.size()];
		for (int i = 0; i < network.extractors.size(); i++) {
			sources[i] = indices.get(network.extractors.get(i)) * 2 + 1;
		}
		for (int i = 0; i < network.columns.size(); i++) sources[network.extractors.size() + i] = terminals + i;

		network.solver = new GasFlowSolver(sink + 1, sources, sink);
		network.demand = new int[sources.length];
		network.alreadySent = new int[sources.length];
		network.accepted = new int[network.columns.size()];
		network.sinks = new GasFlowSolver.Edge[network.columns.size()];
		network.consumerSinks = new GasFlowSolver.Edge[network.consumers.size()];
		network.consumerAccepted = new int[network.consumers.size()];

		for (int i = 0; i < positions.size(); i++) {
			BlockPos pos = positions.get(i);
			// Only pipes and consumers pass gas from their in to their out vertex; extractors have
			// no such edge, and tank blocks pass through their column terminal instead.
			if (branches.containsKey(pos) || level.getBlockEntity(pos) instanceof GasConsumer) {
				network.solver.connect(i * 2, i * 2 + 1, Integer.MAX_VALUE);
			}
		}
		for (int i = 0; i < connections.size(); i++) {
			Connection connection = connections.get(i);
			int input = links + i * 2;
			int output = input + 1;
			// Both endpoints feed this gate's input and are fed from its output, so flow in either
			// direction shares one pipe limit.
			GasFlowSolver.Edge gate = network.solver.connect(input, output, GasSettings.PIPE_MAX_FLOW);
			network.limits.add(new Limit(connection, gate, GasSettings.PIPE_MAX_FLOW));
			for (BlockPos pos : List.of(connection.first, connection.second)) {
				BlockPos neighbor = pos.equals(connection.first) ? connection.second : connection.first;
				Direction face = Direction.fromDelta(neighbor.getX() - pos.getX(), neighbor.getY() - pos.getY(), neighbor.getZ() - pos.getZ());
				int node = indices.get(pos) * 2;
				boolean extractor = level.getBlockState(pos).getBlock() instanceof AirExtractorBlock;
				boolean consumer = level.getBlockEntity(pos) instanceof GasConsumer;
				// Consumers get no outgoing port, so gas cannot leave through them.
				if (!consumer) {
					int maximum = extractor ? GasSettings.EXTRACTOR_MAX_OUTPUT : GasSettings.PIPE_MAX_FLOW;
					GasFlowSolver.Edge edge = network.solver.connect(node + 1, input, maximum);
					network.limits.add(new Limit(new Port(pos, face, true), edge, maximum));
					if (branches.containsKey(pos)) branches.get(pos).add(new Branch(face, edge));
				}
				// Extractors get no incoming port, so gas cannot flow into them.
				if (!extractor) {
					int maximum = consumer ? GasSettings.CONSUMER_MAX_INPUT : GasSettings.PIPE_MAX_FLOW;
					GasFlowSolver.Edge edge = network.solver.connect(output, node, maximum);
					network.limits.add(new Limit(new Port(pos, face, false), edge, maximum));
				}
			}
		}
		for (int i = 0; i < network.columns.size(); i++) {
			for (BlockPos pos : network.columns.get(i).blocks()) {
				// Every block of the column reaches the terminal and is reached from it, so a
				// column acts as one node however many blocks it has.
				network.solver.connect(indices.get(pos) * 2, terminals + i, Integer.MAX_VALUE);
				network.solver.connect(terminals + i, indices.get(pos) * 2 + 1, Integer.MAX_VALUE);
			}
			// Starts closed; transfer sets the capacity for each pass.
			network.sinks[i] = network.solver.connect(terminals + i, sink, 0);
		}
		for (int i = 0; i < network.consumers.size(); i++) {
			network.consumerSinks[i] = network.solver.connect(indices.get(network.consumers.get(i)) * 2 + 1, sink, 0);
		}
		for (Map.Entry<BlockPos, List<Branch>> entry : branches.entrySet()) network.pipes.add(new Pipe(entry.getKey(), entry.getValue()));
	}

	/** Transfers gas for the network containing {@code source}, at most once per update window. */
	public static void tick(ServerLevel level, BlockPos source) {
		// The first tick on a level creates that level's cache using the current game time.
		Cache cache = CACHES.computeIfAbsent(level, key -> new Cache(level.getGameTime()));
		long window = windowAt(level.getGameTime());
		cache.advance(window);
		// Skip the window in which the cache was created.
		if (window < cache.firstWindow) return;
		Network network = cache.nodes.get(source);
		// A missing network, for example after invalidation, is rebuilt here from this block.
		if (network == null) network = discover(level, source, cache);
		if (network.lastWindow == window) return;
		int interval = Math.max(1, GasSettings.FLOW_UPDATE_INTERVAL);
		// Wait for this network's phase within the window.
		if (level.getGameTime() < window * interval + network.phase) return;
		// Set before transferring so no other block of this network repeats the transfer in this
		// window.
		network.lastWindow = window;

		// Deliver to consumers first, then move extractor output.
		if (!network.consumers.isEmpty()) transfer(level, cache, network, true);
		// This pass reads cache.used, which already includes what the consumer pass took from each
		// extractor.
		transfer(level, cache, network, false);
	}

	/**
	 * One solve pass. With consumers true, extractors and tank columns feed only consumer sinks;
	 * with false, extractors feed only column sinks. Results are committed to blocks, usage is
	 * recorded and pipe visuals are signalled.
	 */
	private static void transfer(ServerLevel level, Cache cache, Network network, boolean consumers) {
		boolean hasDemand = false;
		for (int i = 0; i < network.extractors.size(); i++) {
			BlockPos pos = network.extractors.get(i);
			int used = cache.used.getOrDefault(pos, 0);
			network.alreadySent[i] = used;
			// An extractor's remaining allowance is its maximum output minus what any pass or
			// network already took this window; an extractor that cannot operate demands nothing.
			network.demand[i] = level.getBlockEntity(pos) instanceof AirExtractorBlockEntity extractor && extractor.canOperate()
					? Math.max(0, GasSettings.EXTRACTOR_MAX_OUTPUT - used) : 0;
			hasDemand |= network.demand[i] > 0;
		}
		// Storage tanks only supply gas when delivering to consumers.
		for (int i = 0; i < network.columns.size(); i++) {
			int source = network.extractors.size() + i;
			network.alreadySent[source] = 0;
			// Stored amounts above Integer.MAX_VALUE are capped to fit the solver's int demand.
			network.demand[source] = consumers ? (int) Math.min(Integer.MAX_VALUE, network.columns.get(i).amountUnits(level)) : 0;
			hasDemand |= network.demand[source] > 0;
		}
		// Without demand, extractors still report zero output and their next update time.
		if (!hasDemand) {
			publishOutputs(level, cache, network, null);
			return;
		}

		boolean hasSpace = false;
		for (int i = 0; i < network.columns.size(); i++) {
			GasColumn column = network.columns.get(i);
			int available = Math.clamp(column.capacityUnits() - column.amountUnits(level), 0, Integer.MAX_VALUE);
			// Column sinks stay closed during the consumer pass, so gas taken from tanks cannot
			// flow into tanks.
			network.sinks[i].capacity(consumers ? 0 : available);
			hasSpace |= !consumers && available > 0;
		}
		for (int i = 0; i < network.consumers.size(); i++) {
			int available = consumers && level.getBlockEntity(network.consumers.get(i)) instanceof GasConsumer consumer
					? consumer.freeGasCapacity() : 0;
			network.consumerSinks[i].capacity(available);
			hasSpace |= available > 0;
		}
		if (!hasSpace) {
			publishOutputs(level, cache, network, null);
			return;
		}
		for (Limit limit : network.limits) {
			// Each limit gets what remains of its maximum after flow recorded under the same key
			// earlier this window, never below zero.
			limit.edge.capacity(Math.max(0, limit.maximum - cache.directUsed.getOrDefault(limit.key, 0)));
		}
		// The rotation handed to the solver changes with each window.
		int rotation = Math.floorMod(cache.window, Integer.MAX_VALUE);
		int[] outputs = network.solver.solve(network.demand, network.alreadySent, rotation);
		boolean exact = true;
		for (int i = 0; i < network.columns.size(); i++) {
			int planned = network.sinks[i].flow();
			// insert returns the amount actually taken, which can be less than planned.
			network.accepted[i] = network.columns.get(i).insert(level, planned);
			exact &= network.accepted[i] == planned;
		}
		if (!exact) {
			// Capping each sink at what it accepted and solving again makes edge flows and outputs
			// match what was stored; the inserts are not repeated.
			for (int i = 0; i < network.sinks.length; i++) network.sinks[i].capacity(network.accepted[i]);
			outputs = network.solver.solve(network.demand, network.alreadySent, rotation);
		}
		if (consumers) {
			boolean delivered = true;
			for (int i = 0; i < network.consumers.size(); i++) {
				int planned = network.consumerSinks[i].flow();
				int received = level.getBlockEntity(network.consumers.get(i)) instanceof GasConsumer consumer
						? consumer.insertGas(planned) : 0;
				network.consumerAccepted[i] = received;
				delivered &= received == planned;
			}
			if (!delivered) {
				for (int i = 0; i < network.consumerSinks.length; i++) {
					// Same correction for consumers that took less than planned.
					network.consumerSinks[i].capacity(network.consumerAccepted[i]);
				}
				outputs = network.solver.solve(network.demand, network.alreadySent,
						rotation);
			}
			// Remove the gas the tank columns supplied.
			for (int i = 0; i < network.columns.size(); i++) {
				// Entries at column source indices are what each column supplied; they are removed
				// after the final solve so the removed gas matches what was delivered.
				network.columns.get(i).extract(level, outputs[network.extractors.size() + i]);
			}
		}
		publishOutputs(level, cache, network, outputs);

		// Only counts when a pipe branch actually carried gas.
		boolean transported = network.pipes.stream().anyMatch(pipe -> pipe.branches.stream().anyMatch(branch -> branch.edge.flow() > 0));
		if (transported) {
			for (int i = 0; i < network.extractors.size(); i++) {
				// The advancement goes only to extractors that produced gas in this pass, but to
				// every block of every column.
				if (outputs[i] > 0) ModAdvancements.machine(level, network.extractors.get(i), "pipe_dream");
			}
			for (GasColumn column : network.columns) {
				for (BlockPos pos : column.blocks()) ModAdvancements.machine(level, pos, "pipe_dream");
			}
		}
		// Record the throughput used on each limit so other networks sharing these
		// ports see it within the same window.
		for (Limit limit : network.limits) {
			int flow = limit.edge.flow();
			// Summing lets the next pass and other networks sharing a key see the reduced budget
			// through the capacities set above.
			if (flow > 0) cache.directUsed.merge(limit.key, flow, Integer::sum);
		}
		// Visual events are sent only on game ticks divisible by 5.
		if (level.getGameTime() % 5L != 0L) return;
		for (Pipe pipe : network.pipes) {
			// Signal the pipe's strongest flowing branch.
			Branch strongest = null;
			for (Branch branch : pipe.branches)
				if (branch.edge.flow() > 0 && (strongest == null || branch.edge.flow() > strongest.edge.flow())) strongest = branch;
			if (strongest != null && level.getBlockState(pipe.pos).getBlock() instanceof MythrilPipeBlock block) {
				// The event parameter is the ordinal of the branch direction.
				level.blockEvent(pipe.pos, block, GasFlowVisuals.EVENT, strongest.direction.ordinal());
			}
		}
	}

	/**
	 * Adds each extractor's output to cache.used and reports the window total, alreadySent plus
	 * this pass, to its block entity. A null outputs means nothing moved. With interval 20, window
	 * 3 and phase 7, the next update is at tick 87.
	 */
	private static void publishOutputs(ServerLevel level, Cache cache, Network network, int[] outputs) {
		// Report each extractor's output for this window and when it updates next.
		long nextUpdate = (cache.window + 1) * Math.max(1, GasSettings.FLOW_UPDATE_INTERVAL) + network.phase;
		for (int i = 0; i < network.extractors.size(); i++) {
			BlockPos pos = network.extractors.get(i);
			int output = outputs == null ? 0 : outputs[i];
			if (output > 0) {
				cache.used.merge(pos, output, Integer::sum);
				ModAdvancements.machine(level, pos, "gas_gas_gas");
			}
			if (level.getBlockEntity(pos) instanceof AirExtractorBlockEntity extractor) {
				// An extractor that cannot operate reports 0 whatever earlier passes sent.
				extractor.setActualOutput(extractor.canOperate() ? network.alreadySent[i] + output : 0, nextUpdate);
			}
		}
	}

	/**
	 * Any load or unload of a chunk drops every network touching it, so the network is
	 * rediscovered from current blocks on its next tick.
	 */
	private static void chunkChanged(ChunkEvent event) {
		if (!(event.getLevel() instanceof ServerLevel level)) return;
		Cache cache = CACHES.get(level);
		if (cache == null) return;
		Set<Network> affected = cache.chunks.get(event.getChunk().getPos().toLong());
		// Copied because cache.remove changes this same set while it is being iterated.
		if (affected != null) for (Network network : List.copyOf(affected)) cache.remove(network);
	}

	@SubscribeEvent
	public static void chunkLoad(ChunkEvent.Load event) {
		chunkChanged(event);
	}

	@SubscribeEvent
	public static void chunkUnload(ChunkEvent.Unload event) {
		chunkChanged(event);
	}

	@SubscribeEvent
	public static void levelUnload(LevelEvent.Unload event) {
		// Drops the whole cache of a server level when that level unloads.
		if (event.getLevel() instanceof ServerLevel level) CACHES.remove(level);
	}
}
