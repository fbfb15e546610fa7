package org.Valredex.antiCheatAddon.AntiCheat.Checks;

import org.Valredex.antiCheatAddon.AntiCheat.AntiCheat;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;

/**
 * Base class for all anti-cheat checks.
 */
public abstract class Check implements Listener {

    protected final Plugin plugin;
    protected boolean enabled = true;
    protected final String name;

    public Check(Plugin plugin, String name) {
        this.plugin = plugin;
        this.name = name;
        // Every check registers itself as a listener on construction. Constructing a check twice
        // registers its handlers twice.
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    /**
     * Gets the name of this check
     * @return The check name
     */
    public String getName() {
        return name;
    }

    /**
     * Checks if this check is enabled
     * @return true if enabled
     */
    public boolean isEnabled() {
        // Both this check's own flag and the global AntiCheat state must be on.
        return enabled && AntiCheat.getInstance().isEnabled();
    }

    /**
     * Set whether this check is enabled
     * @param enabled true to enable, false to disable
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Flag a player for violating this check
     * @param player The player
     * @param vl The violation level
     */
    protected void flag(Player player, double vl) {
        // Enablement is checked again here, so a check disabled mid-event records nothing.
        if (isEnabled()) {
            AntiCheat.getInstance().recordViolation(player, name, vl);
        }
    }
}
