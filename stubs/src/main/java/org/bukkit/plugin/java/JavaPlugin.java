// Stand-in for the Paper server API (stubs/), written from WarningPoints' and bStats' calls.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

/**
 * The server creates the main class, calls init, then setEnabled(true), which calls onEnable.
 */
public abstract class JavaPlugin implements Plugin {
    private Server server;
    private File dataFolder;
    private URLClassLoader loader;
    private Logger logger;
    private FileConfiguration config;
    private boolean enabled;

    public final void init(Server server, File dataFolder, String name, URLClassLoader loader) {
        this.server = server;
        this.dataFolder = dataFolder;
        this.loader = loader;
        this.logger = Logger.getLogger(name);
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    @Override
    public final boolean isEnabled() {
        return enabled;
    }

    public final void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            if (enabled) {
                onEnable();
            } else {
                onDisable();
            }
        }
    }

    public void saveDefaultConfig() {
        saveResource("config.yml", false);
    }

    /** Loads config.yml through reloadConfig on first use. */
    public FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    public void reloadConfig() {
        // Unlike Bukkit, which also loads the config.yml inside the jar as defaults of the new
        // configuration, this stub reads only the file in the data folder, so values missing there
        // have no defaults.
        config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
    }

    public void saveConfig() {
        try {
            getConfig().save(new File(dataFolder, "config.yml"));
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Could not save config.yml", e);
        }
    }

    /** Copies a file from the plug-in's jar; an existing copy is kept unless replace is true. */
    public void saveResource(String name, boolean replace) {
        URL resource = loader.findResource(name);
        if (resource == null) {
            throw new IllegalArgumentException("The embedded resource '" + name + "' cannot be found");
        }
        File target = new File(dataFolder, name);
        // An existing file is kept silently here, whereas Bukkit logs a warning that the file
        // already exists.
        if (target.exists() && !replace) {
            return;
        }
        target.getParentFile().mkdirs();
        try (InputStream in = resource.openStream()) {
            Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Could not save " + name, e);
        }
    }

    @Override
    public File getDataFolder() {
        return dataFolder;
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    public PluginCommand getCommand(String name) {
        return server.getPluginCommand(name);
    }

    public Server getServer() {
        return server;
    }
}
