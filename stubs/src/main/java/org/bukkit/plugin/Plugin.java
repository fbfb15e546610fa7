/*
 * Stand-in for org.bukkit.plugin.Plugin of the Paper server API.
 */
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;

import org.bukkit.Server;

public interface Plugin {
    Logger getLogger();

    Server getServer();

    File getDataFolder();
}
