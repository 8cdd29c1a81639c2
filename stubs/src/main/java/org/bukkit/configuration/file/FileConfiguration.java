// Stand-in for the Paper server API (stubs/), written from WarningPoints' and bStats' calls.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;

/**
 * Defaults are written into the file by save when options().copyDefaults(true) is set.
 */
public abstract class FileConfiguration extends ConfigurationSection {
    final Map<String, Object> defaults = new LinkedHashMap<>();
    final YamlConfigurationOptions options = new YamlConfigurationOptions();

    protected FileConfiguration() {
        super(new LinkedHashMap<>());
    }

    public void addDefault(String path, Object value) {
        defaults.put(path, value);
    }

    public YamlConfigurationOptions options() {
        return options;
    }

    public abstract void save(File file) throws IOException;
}
