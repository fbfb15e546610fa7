/*
 * Exercises each per-player check by firing the events it listens to and reading the violation
 * total that results. Timing checks are steered by backdating the times they recorded, so one call
 * can stand for a long pause without waiting. The first backdate for a player finds no record and
 * changes nothing.
 */
package org.Valredex.antiCheatAddon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.Valredex.antiCheatAddon.AntiCheat.Checks.AutoClickerCheck;
import org.Valredex.antiCheatAddon.AntiCheat.Checks.FastBreakCheck;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class ChecksTest extends AddonHarness {

    @Test
    void airplaceFlagsABlockPlacedInMidAir() {
        Player builder = join("Builder", 0.5, 64, 0.5);
        // Stone directly below supports the first block; the second, five blocks away, has no
        // support.
        setStone(0, 69, 0);
        place(builder, Material.STONE, 0, 70, 0);
        assertEquals(0.0, vl(builder, "Airplace"));

        place(builder, Material.STONE, 5, 70, 0);
        assertEquals(5.0, vl(builder, "Airplace"));
        assertTrue(server.getConsoleSender().getMessages().contains("§c[AntiCheat] Invalid placement for STONE at 5, 70, 0 by Builder"));
    }

    @Test
    void airplaceJudgesEachKindOfBlockByTheSupportItNeeds() {
        Player builder = join("Builder", 0.5, 64, 0.5);
        int[] side = {1, 0, 0}, below = {0, -1, 0}, above = {0, 1, 0};
        // Each row gives a material, the offset of one stone support from the placed block (null
        // for none) and whether a flag is expected. Cases sit ten blocks apart so that no support
        // touches another case.
        Object[][] cases = {
                {Material.OAK_BUTTON, side, false}, {Material.OAK_BUTTON, below, true},
                {Material.POPPY, below, false}, {Material.POPPY, side, true},
                {Material.TORCH, side, false}, {Material.TORCH, below, false}, {Material.TORCH, above, true},
                {Material.LANTERN, above, false}, {Material.LANTERN, side, true},
                {Material.END_ROD, above, false}, {Material.OAK_PLANKS, side, false}, {Material.END_ROD, null, true},
                {Material.LADDER, null, false},
        };
        for (int i = 0; i < cases.length; i++) {
            int x = i * 10;
            int[] support = (int[]) cases[i][1];
            if (support != null) {
                setStone(x + support[0], 70 + support[1], support[2]);
            }
            double before = vl(builder, "Airplace");
            place(builder, (Material) cases[i][0], x, 70, 0);
            // Comparing the change instead of the total keeps earlier cases from affecting later
            // ones; a flag adds exactly 5.0.
            assertEquals((boolean) cases[i][2] ? 5.0 : 0.0, vl(builder, "Airplace") - before, "case " + i + ": " + cases[i][0]);
        }

        double before = vl(builder, "Airplace");
        setStone(500, 71, 0);
        Block placed = world.getBlockAt(500, 70, 0);
        placed.setType(Material.STONE);
        // Unlike place(), this event names a real stone block as the one clicked against, so the
        // placement is not judged as midair.
        fire(new BlockPlaceEvent(placed, world.getBlockAt(500, 71, 0), builder));
        builder.setGameMode(GameMode.CREATIVE);
        place(builder, Material.STONE, 600, 70, 0);
        assertEquals(before, vl(builder, "Airplace"), "placed against a block, or in creative");
    }

    @Test
    void autoTotemFlagsATotemBackInTheOffhandOnTheNextTick() {
        Player cheater = join("Cheater", 0.5, 64, 0.5);
        // One totem is used and the offhand holds one again on the next tick, which flags 1.0.
        resurrect(cheater, 1, new ItemStack(Material.TOTEM_OF_UNDYING, 1));
        assertEquals(1.0, vl(cheater, "AutoTotem"));

        Player player = join("Player", 0.5, 64, 0.5);
        // Three totems dropping to two, or one dropping to empty, is a plain use and not a refill.
        resurrect(player, 3, new ItemStack(Material.TOTEM_OF_UNDYING, 2));
        resurrect(player, 1, new ItemStack(Material.AIR, 0));
        assertEquals(0.0, vl(player, "AutoTotem"));

        // The main-hand totem is the one used, so the offhand one stays where it was.
        player.getInventory().setItemInMainHand(new ItemStack(Material.TOTEM_OF_UNDYING, 1));
        resurrect(player, 1, new ItemStack(Material.TOTEM_OF_UNDYING, 1));
        assertEquals(0.0, vl(player, "AutoTotem"), "totems in both hands");
    }

    @Test
    void antiKnockbackFlagsAPlayerThatHitsDoNotMove() {
        Player attacker = join("Attacker", 2.5, 64, 0.5);
        Player cheater = join("Cheater", 0.5, 64, 0.5);
        Player player = join("Player", 0.5, 64, 5.5);
        for (int i = 0; i < 3; i++) {
            // Each round the attacker hits both players, but only Player moves back half a block
            // before six ticks pass, so Cheater alone stays put and ends at 2.0 after three hits.
            fire(new EntityDamageByEntityEvent(attacker, cheater));
            fire(new EntityDamageByEntityEvent(attacker, player));
            moveBy(player, -0.5, 0, 0);
            tick(6);
        }
        assertEquals(2.0, vl(cheater, "AntiKnockback"));
        assertEquals(0.0, vl(player, "AntiKnockback"));
    }

    @Test
    void fastBreakFlagsBlocksBrokenFasterThanTheirMaterialAllows() {
        // material, its minimum in milliseconds
        Object[][] minimums = {{Material.DIRT, 200}, {Material.STONE, 600}, {Material.OBSIDIAN, 8000}, {Material.OAK_PLANKS, 300}};
        // Each material gets its own miner so counts never carry over: four breaks 50 ms slower
        // than the minimum pass, then three breaks 50 ms faster flag once, giving 1.0.
        for (Object[] minimum : minimums) {
            Player miner = join("Miner" + minimum[0], 0.5, 64, 0.5);
            int millis = (int) minimum[1];
            for (int i = 0; i < 4; i++) {
                breakBlock(miner, (Material) minimum[0], millis + 50);
            }
            assertEquals(0.0, vl(miner, "FastBreak"), minimum[0] + " at a normal pace");
            for (int i = 0; i < 3; i++) {
                breakBlock(miner, (Material) minimum[0], millis - 50);
            }
            assertEquals(1.0, vl(miner, "FastBreak"), minimum[0] + " too fast");
        }
    }

    @Test
    void reachHackFlagsTheThirdHitFromTooFar() {
        Player fighter = join("Fighter", 0.5, 64, 0.5);
        // The targets lie 3.0 and 4.5 blocks from the fighter along x; three far hits give 1.5,
        // compared within 1e-9 for floating-point error.
        Entity near = new Entity(new Location(world, 3.5, 64, 0.5));
        Entity far = new Entity(new Location(world, 5.0, 64, 0.5));
        for (int i = 0; i < 3; i++) {
            fire(new EntityDamageByEntityEvent(fighter, near));
        }
        assertEquals(0.0, vl(fighter, "ReachHack"));
        for (int i = 0; i < 3; i++) {
            fire(new EntityDamageByEntityEvent(fighter, far));
        }
        assertEquals(1.5, vl(fighter, "ReachHack"), 1e-9);
    }

    @Test
    void reachHackAllowsCreativePlayersFiveBlocks() {
        Player builder = join("Builder", 0.5, 64, 0.5);
        builder.setGameMode(GameMode.CREATIVE);
        // For a creative player a target 5.0 blocks away along x passes, while 6.0 blocks away
        // flags and gives the same 1.5 after three hits.
        for (int i = 0; i < 3; i++) {
            fire(new EntityDamageByEntityEvent(builder, new Entity(new Location(world, 5.5, 64, 0.5))));
        }
        assertEquals(0.0, vl(builder, "ReachHack"));
        for (int i = 0; i < 3; i++) {
            fire(new EntityDamageByEntityEvent(builder, new Entity(new Location(world, 6.5, 64, 0.5))));
        }
        assertEquals(1.5, vl(builder, "ReachHack"), 1e-9);
    }

    @Test
    void speedHackFlagsTheThirdFastMove() {
        Player runner = join("Runner", 0.5, 64, 0.5);
        for (int i = 0; i < 10; i++) {
            moveBy(runner, 0.3, 0, 0.3);
        }
        assertEquals(0.0, vl(runner, "SpeedHack"));

        // Counter trace: 1.5 makes 1, 1.5 makes 2, 0.5 drops it to 1, and 1.5 makes 2 again, so
        // nothing flags yet. The next 1.5 makes 3 and flags 1.0 plus the 0.5 excess, 1.5, and
        // resets the count.
        moveBy(runner, 1.5, 0, 0);
        moveBy(runner, 1.5, 0, 0);
        moveBy(runner, 0.5, 0, 0);
        moveBy(runner, 1.5, 0, 0);
        assertEquals(0.0, vl(runner, "SpeedHack"), "a normal move takes one off");
        moveBy(runner, 1.5, 0, 0);
        assertEquals(1.5, vl(runner, "SpeedHack"));
    }

    @Test
    void flyFlagsTheEleventhMoveInARowWithNothingBelow() {
        Player walker = join("Walker", 0.5, 64, 0.5);
        // Stone at y 63 lies under the walker's feet at y 64 for every x it reaches, from 0.5 to
        // 11.5, so none of its moves is airborne.
        for (int x = 0; x < 12; x++) {
            setStone(x, 63, 0);
        }
        for (int i = 0; i < 11; i++) {
            moveBy(walker, 1, 0, 0);
        }
        assertEquals(0.0, vl(walker, "Fly"));

        Player flyer = join("Flyer", 0.5, 80, 0.5);
        // Ten level moves at y 80 bring the airborne count to 10, which is not over the limit. The
        // eleventh move, rising 0.1, still counts because height did not drop; it takes the count
        // to 11, which flags 1.0.
        for (int i = 0; i < 10; i++) {
            moveBy(flyer, 0.2, 0, 0);
        }
        assertEquals(0.0, vl(flyer, "Fly"));
        moveBy(flyer, 0.2, 0.1, 0);
        assertEquals(1.0, vl(flyer, "Fly"));
    }

    @Test
    void movementChecksLeaveFallsClimbsFlyersAndCreativePlayersAlone() {
        Player faller = join("Faller", 0.5, 200, 0.5);
        Player climber = join("Climber", 0.5, 64, 10.5);
        Player flyer = join("Flyer", 0.5, 100, 20.5);
        Player builder = join("Builder", 0.5, 100, 30.5);
        flyer.setAllowFlight(true);
        builder.setGameMode(GameMode.CREATIVE);
        // Ladders fill y 64 to 79 in the climber's column, and twelve half-block climbs end at y
        // 70, so the climber is always inside a ladder.
        for (int y = 64; y < 80; y++) {
            world.getBlockAt(0, y, 10).setType(Material.LADDER);
        }
        // The faller drops on every move, so it is never airborne. Flyer and builder move 2 blocks
        // at a time, and only their allowFlight and creative exemptions keep that from counting as
        // speed.
        for (int i = 0; i < 12; i++) {
            moveBy(faller, 0, -1, 0);
            moveBy(climber, 0, 0.5, 0);
            moveBy(flyer, 2, 0, 0);
            moveBy(builder, 2, 0, 0);
        }
        for (Player player : List.of(faller, climber, flyer, builder)) {
            assertEquals(0.0, vl(player, "Fly") + vl(player, "SpeedHack"), player.getName());
        }
    }

    @Test
    void autoClickerFlagsRegularClickingAndLeavesHumanClickingAlone() {
        Player clicker = join("Clicker", 0.5, 64, 0.5);
        Player player = join("Player", 0.5, 64, 0.5);
        // The clicker keeps an exact 100 ms gap, while the player alternates between 80 and 260
        // ms.
        for (int i = 0; i < 14; i++) {
            click(clicker, 100);
            click(player, i % 2 == 0 ? 80 : 260);
        }
        assertTrue(vl(clicker, "AutoClicker") > 1.0);
        assertEquals(0.0, vl(player, "AutoClicker"));
    }

    @Test
    void autoClickerFlagsOverTwentyPerSecondEvenWhenIrregular() {
        Player fast = join("Fast", 0.5, 64, 0.5);
        Player uneven = join("Uneven", 0.5, 64, 0.5);
        for (int i = 0; i < 14; i++) {
            // Alternating 20 and 60 ms averages 40 ms, or 25 clicks a second; alternating 50 and
            // 150 ms averages 100 ms, or 10 a second.
            click(fast, i % 2 == 0 ? 20 : 60);
            click(uneven, i % 2 == 0 ? 50 : 150);
        }
        assertEquals(1.25, vl(fast, "AutoClicker"), 0.1);
        assertEquals(0.0, vl(uneven, "AutoClicker"), "10 per second, but irregular");
    }

    private void breakBlock(Player player, Material type, long millisSinceLastBreak) {
        // The gap is set just before the break, so the check measures exactly that many
        // milliseconds; every break reuses the same block position, given a new type each time.
        backdate(FastBreakCheck.class, "breakTracker", player, "lastBreakTime", millisSinceLastBreak);
        Block block = world.getBlockAt(0, 63, 0);
        block.setType(type);
        fire(new BlockBreakEvent(block, player));
    }

    private void click(Player player, long millisSinceLastClick) {
        // Clicks work the same way: the recorded last click is moved back just before the interact
        // event fires.
        backdate(AutoClickerCheck.class, "clickTracker", player, "lastClickTime", millisSinceLastClick);
        fire(new PlayerInteractEvent(player, Action.LEFT_CLICK_AIR));
    }
}
