// Stand-in for the Paper server API (stubs/), written from WarningPoints' and bStats' calls.
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;

public interface Plugin {
    File getDataFolder();

    Logger getLogger();

    boolean isEnabled();
}
