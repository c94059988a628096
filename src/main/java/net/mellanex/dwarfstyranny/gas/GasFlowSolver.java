/*
 * Routes gas through a graph of paired forward and reverse edges. connect() builds that graph
 * before solving, and the Edge it returns lets the caller change a capacity between solves.
 * solve() resets every edge's residual capacity. It then repeatedly picks the active source with
 * the lowest total sent and pushes units along a breadth-first tree rooted at the sink. A source
 * is blocked once it is unreachable or an augmentation moves nothing, and the returned output
 * array is reused and overwritten by each solve.
 */
package net.mellanex.dwarfstyranny.gas;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Routes units from several sources to one sink over capacity-limited edges.
 *
 * <p>Sources take turns, the least supplied first. Paths are found by breadth-first search back
 * from the sink over remaining capacity, including reverse edges, so later sources can reroute
 * earlier flow.
 */
public final class GasFlowSolver {
    /**
     * remaining is the residual capacity. A reverse edge starts at capacity 0, so its remaining
     * equals the flow pushed on its forward partner.
     */
    public static final class Edge {
        private final int to;
        private Edge reverse;
        private int capacity;
        private int remaining;

        private Edge(int to, int capacity) {
            this.to = to;
            this.capacity = capacity;
        }

        /** Changes the original capacity used by the next solve(). */
        public void capacity(int capacity) {
            this.capacity = Math.max(0, capacity);
        }

        public int flow() {
            return this.capacity - this.remaining;
        }
    }

    private final List<List<Edge>> graph;
    private final int[] sources;
    private final int sink;
    private final int[] queue;
    /**
     * seen holds the search stamp of the last search that reached each node, so the array need not
     * be cleared between searches; towardSink holds each reached node's next edge toward the sink.
     */
    private final int[] seen;
    private final Edge[] towardSink;
    private final int[] output;
    private final boolean[] blocked;
    private int search;
    private boolean pathsValid;
    private final List<Edge> destinations = new ArrayList<>();

    public GasFlowSolver(int nodeCount, int[] sources, int sink) {
        this.graph = new ArrayList<>(nodeCount);
        for (int i = 0; i < nodeCount; i++)
            this.graph.add(new ArrayList<>());
        this.sources = sources.clone();
        this.sink = sink;
        this.queue = new int[nodeCount];
        this.seen = new int[nodeCount];
        this.towardSink = new Edge[nodeCount];
        this.output = new int[sources.length];
        this.blocked = new boolean[sources.length];
    }

    /**
     * The reverse edge goes into the target node's list, which is what lets the backward search
     * from the sink find the forward edge.
     */
    public Edge connect(int from, int to, int capacity) {
        Edge forward = new Edge(to, Math.max(0, capacity));
        Edge reverse = new Edge(from, 0);
        forward.reverse = reverse;
        reverse.reverse = forward;
        this.graph.get(from).add(forward);
        this.graph.get(to).add(reverse);
        return forward;
    }

    /**
     * @param demand maximum units each source may export
     * @param alreadySent units exported before this solve, used to favour the least supplied source
     */
    public int[] solve(int[] demand, int[] alreadySent, int rotation) {
        for (List<Edge> edges : this.graph)
            for (Edge edge : edges)
                edge.remaining = edge.capacity;
        Arrays.fill(this.output, 0);
        Arrays.fill(this.blocked, false);
        this.pathsValid = false;

        this.destinations.clear();
        // These are the sink's reverse entries whose partner is a positive-capacity edge into the
        // sink; List.sort is stable, so the rotated order decides ties when they are sorted.
        for (Edge edge : this.graph.get(this.sink))
            if (edge.reverse.capacity > 0) this.destinations.add(edge);
        Collections.rotate(this.destinations, rotation);
        if (this.sources.length == 0) return this.output;
        rebuildPaths();
        // Sources the first search did not reach are blocked immediately.
        for (int i = 0; i < this.sources.length; i++)
            this.blocked[i] = this.seen[this.sources[i]] != this.search;
        // floorMod keeps a negative rotation in range, for example rotation -1 with 3 sources
        // starts at index 2.
        int cursor = Math.floorMod(rotation, this.sources.length);
        while (true) {
            int next = -1;
            int best = Integer.MAX_VALUE;
            int active = 0;
            for (int step = 0; step < this.sources.length; step++) {
                int i = (cursor + step) % this.sources.length;
                if (this.blocked[i] || this.output[i] >= demand[i]) continue;
                active++;
                int total = alreadySent[i] + this.output[i];
                // Strict less-than means that on a tie the source met first from the cursor wins.
                // With totals 5, 5, 7 and cursor 0, index 0 is chosen, then the cursor moves to 1
                // and index 1 wins.
                if (total < best) {
                    best = total;
                    next = i;
                }
            }
            if (next < 0) break;
            // Units go one at a time so sources interleave fairly. When only one source remains
            // and there is a single destination, the rest of its demand is requested in one
            // augmentation, still capped by the bottleneck.
            int batch = active == 1 && this.destinations.size() == 1 ? demand[next] - this.output[next] : 1;
            int routed = augment(this.sources[next], batch);
            if (routed == 0) this.blocked[next] = true;
            else this.output[next] += routed;
            cursor = (next + 1) % this.sources.length;
        }
        return this.output;
    }

    private void beginSearch() {
        // When the counter wraps to 0 it would match the initial stamps, so the array is cleared
        // and counting restarts at 1.
        if (++this.search == 0) {
            Arrays.fill(this.seen, 0);
            this.search = 1;
        }
    }

    /**
     * Searches backward from the sink. An edge in a node's list is usable when its reverse has
     * remaining capacity, because that reverse runs from the neighbour toward the node. Branches
     * share one queue, so each node joins the first, least-filled branch that reaches it.
     */
    private void rebuildPaths() {
        beginSearch();
        int head = 0;
        int tail = 0;
        this.seen[this.sink] = this.search;
        // Fill the emptiest branch first. On an exact tie the configured/rotated order wins.
        this.destinations.sort(Comparator.comparingInt(edge -> edge.reverse.flow()));
        for (Edge destination : this.destinations) {
            if (destination.reverse.remaining <= 0 || this.seen[destination.to] == this.search) continue;
            this.seen[destination.to] = this.search;
            this.towardSink[destination.to] = destination.reverse;
            this.queue[tail++] = destination.to;
            while (head < tail) {
                int node = this.queue[head++];
                List<Edge> edges = this.graph.get(node);
                for (int i = 0; i < edges.size(); i++) {
                    Edge edge = edges.get(i);
                    // The reverse edge represents unaugmenting the paired forward edge.
                    if (edge.reverse.remaining <= 0 || this.seen[edge.to] == this.search) continue;
                    this.seen[edge.to] = this.search;
                    this.towardSink[edge.to] = edge.reverse;
                    this.queue[tail++] = edge.to;
                }
            }
        }
        this.pathsValid = true;
    }

    /**
     * The path follows towardSink links, and the bottleneck is the smallest remaining capacity
     * along it, capped by limit.
     */
    private int augment(int source, int limit) {
        if (!this.pathsValid)
            rebuildPaths();
        if (this.seen[source] != this.search) return 0;
        int bottleneck = limit;
        for (int node = source; node != this.sink; node = this.towardSink[node].to)
            bottleneck = Math.min(bottleneck, this.towardSink[node].remaining);
        // A zero bottleneck means a kept tree is stale, so it is rebuilt once and the path
        // measured again.
        if (bottleneck == 0) {
            rebuildPaths();
            if (this.seen[source] != this.search) return 0;
            bottleneck = limit;
            for (int node = source; node != this.sink; node = this.towardSink[node].to)
                bottleneck = Math.min(bottleneck, this.towardSink[node].remaining);
        }
        int node = source;
        while (node != this.sink) {
            Edge edge = this.towardSink[node];
            edge.remaining -= bottleneck;
            edge.reverse.remaining += bottleneck;
            node = edge.to;
        }
        // With more than one destination the paths must be rebuilt before the next augmentation.
        this.pathsValid = this.destinations.size() == 1;
        return bottleneck;
    }
}
