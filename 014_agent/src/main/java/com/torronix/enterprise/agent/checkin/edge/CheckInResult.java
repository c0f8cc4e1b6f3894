package com.torronix.enterprise.agent.checkin.edge;

import com.torronix.enterprise.agent.checkin.result.CheckInResponse;
import com.torronix.nullability.Nullable;
import com.torronix.scan.agent.common.server.ServerAddress;
import com.torronix.scan.agent.common.server.request.RequestFailure;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * Represents the outcome of the Gradle Enterprise check-in performed by the agent.
 * <p>
 * Instances of this class contain:
 * <ol>
 *     <li>
 *         The preferred Edge returned by the Gradle Enterprise server during the check-in attempt.
 *     </li>
 *     <li>
 *         The list of Edges returned by the Gradle Enterprise server during the check-in attempt.
 *         This list is ordered in the same way as the Edges returned by the Gradle Enterprise server.
 *     </li>
 *     <li>
 *         Failure in form of a {@link Throwable}.
 *     </li>
 * </ol>
 */
public final class CheckInResult {

    private final ServerAddress serverAddress;

    @Nullable
    private final Edge preferredEdge;

    private final List<Edge> availableEdges;

    @Nullable
    private final RequestFailure failure;

    @Nullable
    private final Throwable t;

    /**
     * Builds from already-validated parts. Each factory passes an empty edge list and a null
     * preferred edge unless a check-in response is supplied.
     */
    private CheckInResult(ServerAddress serverAddress, @Nullable Edge preferredEdge, List<Edge> availableEdges, @Nullable RequestFailure failure, @Nullable Throwable t) {
        this.serverAddress = serverAddress;
        // Must stay after the serverAddress assignment, because resolvePreferredEdge reads
        // serverAddress to rewrite the Develocity Edge.
        this.preferredEdge = resolvePreferredEdge(preferredEdge);
        // Every listed edge goes through the same resolution and keeps its order. A "develocity"
        // entry in the list therefore carries the server base URI, just like the preferred edge.
        this.availableEdges = availableEdges.stream()
            .map(this::resolvePreferredEdge)
            .collect(Collectors.toList());
        this.failure = failure;
        this.t = t;
    }

    /**
     * Returns the preferred edge returned by the Gradle Enterprise server
     * during the check-in attempt.
     * <p>
     * This may be <code>null</code>. A <code>null</code> value indicates that
     * the Gradle Enterprise server did not return a preferred edge.
     */
    @Nullable
    public Edge getPreferredEdge() {
        return preferredEdge;
    }

    /**
     * Resolves an edge returned by the server to a concrete address.
     * <p>
     * The Develocity Edge gets the address of the Gradle Enterprise server
     * itself as its public address; any other edge is returned unchanged.
     */
    @Nullable
    private Edge resolvePreferredEdge(Edge preferredEdge) {
        if (preferredEdge == null) {
            return null;
        }
        if (preferredEdge.isDevelocity()) {
            return ImmutableEdge.builder()
                .from(preferredEdge)
                .publicAddress(serverAddress.getBaseUri())
                .build();
        }
        return preferredEdge;
    }

    /**
     * Returns the list of Edges returned by the Gradle Enterprise server
     * during the check-in attempt. This list is ordered in the same way
     * as the Edges returned by the Gradle Enterprise server. In case the
     * check-in was unsuccessful, this list will be empty.
     * <p>
     * This may contain the preferred edge returned by
     * {@link #getPreferredEdge()}, but it is not guaranteed to do so.
     */
    public List<Edge> getAvailableEdges() {
        return availableEdges;
    }

    /**
     * Derives a Throwable from the recorded RequestFailure. An HTTP response takes precedence,
     * then a transport error, then the bare cause. When no RequestFailure was recorded, returns
     * the Throwable given to the failed factory, or null.
     */
    @Nullable
    public Throwable getFailure() {
        if (failure == null) {
            return t;
        }

        // An unexpected status has no exception of its own, so one is built with the status and
        // the server address.
        if (failure.response != null) {
            return new Throwable(
                "Received unexpected HTTP response " + failure.response.getStatus() + " from Develocity server (" + failure.request.address.describe() + ") to check-in request.");
        } else if (failure.error != null) {
            return failure.error.throwable;
        }
        return failure.cause;
    }

    /**
     * Leaves no preferred edge and an empty edge list, so both find methods return an empty
     * Optional.
     */
    public static CheckInResult failed(ServerAddress serverAddress, Throwable t) {
        return new CheckInResult(serverAddress, null, Collections.emptyList(), null, t);
    }

    public static CheckInResult fromCheckIn(ServerAddress serverAddress, CheckInResponse response) {
        return new CheckInResult(serverAddress, response.getEdge(), response.getEdges(), null, null);
    }

    public static CheckInResult fromRequestFailure(ServerAddress serverAddress, RequestFailure failure) {
        return new CheckInResult(serverAddress, null, Collections.emptyList(), failure, null);
    }

    /**
     * Uses the same exact, case-sensitive identifier as Edge.isDevelocity. Returns empty when the
     * list is empty, which is always the case for failed results.
     */
    public Optional<Edge> findDevelocityEdge() {
        return availableEdges.stream().filter(it -> it.getIdentifier().equals("develocity")).findAny();
    }

    public Optional<Edge> findAnyEdge() {
        return availableEdges.stream().findAny();
    }
}
