/*
 * Stand-in for org.bukkit.entity.Player of the Paper server API. It keeps what it was sent
 * (messages, titles, kick reason, performed commands) and has setters for what the server would
 * decide (game mode, op, permissions, dead, in a vehicle, address, allow flight).
 */
package org.bukkit.entity;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.util.Vector;

public class Player extends Entity implements CommandSender, OfflinePlayer {
    private final String name;
    private final Set<String> permissions = new HashSet<>();
    private final List<String> messages = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();
    private final List<String> performedCommands = new ArrayList<>();
    private final PlayerInventory inventory = new PlayerInventory();
    private GameMode gameMode = GameMode.SURVIVAL;
    private boolean op;
    private boolean dead;
    private boolean insideVehicle;
    private boolean allowFlight;
    private InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(), 25565);
    private String kickReason;

    public Player(String name, Location location) {
        super(location);
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean hasPermission(String permission) {
        // Op grants every permission in this stub, while in Bukkit an op still lacks a permission
        // whose default is false or that was set to false.
        return op || permissions.contains(permission);
    }

    public void setPermission(String permission, boolean granted) {
        if (granted) {
            permissions.add(permission);
        } else {
            permissions.remove(permission);
        }
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
    }

    public List<String> getMessages() {
        return messages;
    }

    /**
     * Kept as the title and the subtitle on two lines.
     */
    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        titles.add(title + "\n" + subtitle);
    }

    public List<String> getTitles() {
        return titles;
    }

    public void kickPlayer(String reason) {
        // Quits at once and fires only PlayerQuitEvent, where Bukkit fires PlayerKickEvent first.
        kickReason = reason;
        Bukkit.getServer().quit(this);
    }

    public String getKickReason() {
        return kickReason;
    }

    /**
     * Recorded only: the stand-in server runs no player commands.
     */
    public boolean performCommand(String command) {
        performedCommands.add(command);
        return true;
    }

    public List<String> getPerformedCommands() {
        return performedCommands;
    }

    public boolean isOnline() {
        return Bukkit.getServer().getOnlinePlayers().contains(this);
    }

    public GameMode getGameMode() {
        return gameMode;
    }

    public void setGameMode(GameMode gameMode) {
        this.gameMode = gameMode;
    }

    public boolean isDead() {
        return dead;
    }

    public void setDead(boolean dead) {
        this.dead = dead;
    }

    public boolean isInsideVehicle() {
        return insideVehicle;
    }

    public void setInsideVehicle(boolean insideVehicle) {
        this.insideVehicle = insideVehicle;
    }

    public boolean getAllowFlight() {
        return allowFlight;
    }

    public void setAllowFlight(boolean allowFlight) {
        this.allowFlight = allowFlight;
    }

    public InetSocketAddress getAddress() {
        return address;
    }

    public void setAddress(InetSocketAddress address) {
        this.address = address;
    }

    public Vector getVelocity() {
        // Always zero here, however the player moves, unlike Bukkit.
        return new Vector(0, 0, 0);
    }

    public PlayerInventory getInventory() {
        return inventory;
    }
}
