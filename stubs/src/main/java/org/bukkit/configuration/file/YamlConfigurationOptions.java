// Stand-in for the Paper server API (stubs/), written from WarningPoints' and bStats' calls.
package org.bukkit.configuration.file;

public class YamlConfigurationOptions {
    String header;
    boolean copyDefaults;

    public YamlConfigurationOptions header(String header) {
        this.header = header;
        return this;
    }

    public YamlConfigurationOptions copyDefaults(boolean copyDefaults) {
        this.copyDefaults = copyDefaults;
        return this;
    }
}
