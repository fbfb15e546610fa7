/*
 * Stand-in for MoonPillars' game seating: which game and which team each player is in. seat is the
 * control with which the tests put a player in a game, as a MoonPillars game would.
 */
package org.valredex.MoonPillars.PaperMC.GameAPI.GameHandler;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class HashMapHandler {
    private static final Map<UUID, String> playerGameIds = new ConcurrentHashMap<>();
    private static final Map<UUID, String> playerTeams = new ConcurrentHashMap<>();

    private HashMapHandler() {
    }

    public static void seat(UUID playerId, String gameId, String team) {
        playerGameIds.put(playerId, gameId);
        playerTeams.put(playerId, team);
    }

    /**
     * Null when the player is in no game.
     */
    public static String getPlayerGameID(UUID playerId) {
        return playerGameIds.get(playerId);
    }

    public static String getPlayerTeam(UUID playerId) {
        return playerTeams.get(playerId);
    }
}
