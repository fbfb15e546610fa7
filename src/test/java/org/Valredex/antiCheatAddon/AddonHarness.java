/*
 * Each test gets a fresh server, world and enabled addon, plus short helpers to join and move
 * players, fire events, run scheduler ticks and issue /ac. Events go through the server's plugin
 * manager, so they reach the addon's listeners, and ticks drive its scheduled tasks. Results are
 * read back by reflection from private maps of the AntiCheat singleton and its checks, so those
 * field names must match the addon's.
 */
package org.Valredex.antiCheatAddon;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.Valredex.antiCheatAddon.AntiCheat.AntiCheat;
import org.Valredex.antiCheatAddon.AntiCheat.Checks.Check;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityResurrectEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.valredex.MoonPillars.PaperMC.API.PublicAPI.API;

/**
 * Starts the addon as MoonPillars does, on a new stand-in server for each test, and disables it
 * afterwards.
 */
abstract class AddonHarness {
    /**
     * This path is relative to the working directory and shared by every test, so files the addon
     * writes here are still there in later tests.
     */
    static final File DATA_FOLDER = new File("target/test-data");
    /**
     * Order matters: tests compare this list for equality with the addon's check names, help text
     * and enabled list, so it follows the addon's registration order.
     */
    static final List<String> CHECK_NAMES = List.of("Airplace", "AutoTotem", "AntiKnockback", "FastBreak", "ReachHack",
            "SpeedHack", "Fly", "AutoClicker", "Alt Account Detection", "AntiTeam", "AntiAFK");

    Server server;
    World world;
    AntiCheatAddon addon;

    @BeforeEach
    void enableAddon() {
        server = new Server();
        // The server is registered before the addon exists, so anything the addon reaches through
        // Bukkit while enabling finds this test's server.
        Bukkit.setServer(server);
        world = new World("world");
        addon = new AntiCheatAddon();
        addon.onEnable(new API(DATA_FOLDER));
    }

    @AfterEach
    void disableAddon() {
        addon.onDisable();
    }

    Player join(String name, double x, double y, double z) {
        return server.join(name, new Location(world, x, y, z));
    }

    void moveBy(Player player, double dx, double dy, double dz) {
        Location at = player.getLocation();
        server.move(player, new Location(world, at.getX() + dx, at.getY() + dy, at.getZ() + dz));
    }

    void fire(Event event) {
        server.getPluginManager().callEvent(event);
    }

    void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.getScheduler().tick();
        }
    }

    /**
     * Runs /ac as the host would and returns what the sender was told.
     */
    List<String> ac(Player sender, String... args) {
        // Clearing first means the returned copy holds only this command's replies, and the copy
        // stays intact when a later call clears the list again.
        sender.getMessages().clear();
        addon.getCommands().get("ac").onCommand(sender, new Command("ac"), "ac", args);
        return new ArrayList<>(sender.getMessages());
    }

    List<String> tab(Player sender, String... args) {
        return addon.getTabCompleters().get("ac").onTabComplete(sender, new Command("ac"), "ac", args);
    }

    /**
     * Places a block at the spot, clicked against an air block.
     */
    void place(Player player, Material type, int x, int y, int z) {
        Block block = world.getBlockAt(x, y, z);
        block.setType(type);
        fire(new BlockPlaceEvent(block, world.getBlockAt(x, y + 100, z), player));
    }

    /**
     * Resurrects the player with a stack of totems in the offhand, puts the given item there
     * before the next tick, and lets that tick run.
     */
    void resurrect(Player player, int totems, ItemStack offhandAfterUse) {
        player.getInventory().setItemInOffHand(new ItemStack(Material.TOTEM_OF_UNDYING, totems));
        fire(new EntityResurrectEvent(player));
        // The offhand is swapped before any tick passes, so a later look at it sees what the
        // player holds after the totem was used; the two ticks let that look happen.
        player.getInventory().setItemInOffHand(offhandAfterUse);
        tick(2);
    }

    void setStone(int x, int y, int z) {
        world.getBlockAt(x, y, z).setType(Material.STONE);
    }

    double vl(Player player, String checkName) {
        // Totals live in a private map of the AntiCheat singleton, and a player with no entry yet
        // counts as 0.0 instead of failing.
        Map<UUID, AntiCheat.PlayerViolationData> totals = field(AntiCheat.getInstance(), "playerViolations");
        AntiCheat.PlayerViolationData data = totals.get(player.getUniqueId());
        return data == null ? 0.0 : data.getViolationLevel(checkName);
    }

    List<Check> checks() {
        return field(AntiCheat.getInstance(), "activeChecks");
    }

    <T extends Check> T check(Class<T> type) {
        // Returns the first active check of that class, and throws if no such check was built.
        return type.cast(checks().stream().filter(type::isInstance).findFirst().orElseThrow());
    }

    /**
     * Sets a time that a check recorded for the player to the given number of milliseconds ago.
     */
    void backdate(Class<? extends Check> type, String dataMap, Player player, String timeField, long millis) {
        Object data = ((Map<?, ?>) field(check(type), dataMap)).get(player.getUniqueId());
        // There is no entry until the check has handled the player once, so the first call for a
        // player changes nothing.
        if (data != null) {
            setField(data, timeField, System.currentTimeMillis() - millis);
        }
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object target, String name) {
        try {
            // getDeclaredField looks only at the target's own class, so a field declared in a
            // superclass is not found; any reflection failure becomes an AssertionError that fails
            // the test.
            Field field = target.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void setField(Object target, String name, Object value) {
        try {
            Field field = target.getClass().getDeclaredField(name);
            field.setAccessible(true);
            field.set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
