/*
 * Stand-in for the MoonPillars plugin object and its public API. It is the Plugin that hands the
 * addon its logger, server and data folder, and answers game questions from HashMapHandler's
 * seating.
 */
package org.valredex.MoonPillars.PaperMC.API.PublicAPI;

import java.io.File;
import java.util.List;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.valredex.MoonPillars.PaperMC.GameAPI.GameHandler.HashMapHandler;

public class API implements Plugin {
    private static API instance;
    private final Logger logger = Logger.getLogger("MoonPillars");
    private final File dataFolder;

    public API(File dataFolder) {
        this.dataFolder = dataFolder;
        instance = this;
    }

    public static API getInstance() {
        return instance;
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public Server getServer() {
        return Bukkit.getServer();
    }

    @Override
    public File getDataFolder() {
        return dataFolder;
    }

    public static String getPlayerGameID(Player player) {
        return HashMapHandler.getPlayerGameID(player.getUniqueId());
    }

    /**
     * Null unless the player sits in that game.
     */
    public static String getGameTeam(Player player, String gameId) {
        return gameId.equals(getPlayerGameID(player)) ? HashMapHandler.getPlayerTeam(player.getUniqueId()) : null;
    }

    /**
     * The online players seated in the game.
     */
    public static List<Player> getAllGameIdMembers(String gameId) {
        return Bukkit.getOnlinePlayers().stream().filter(p -> gameId.equals(getPlayerGameID(p))).collect(Collectors.toList());
    }
}
