/*
 * Bootstraps the warning-points plugin. On enable it copies default config, infractions and
 * thresholds files when absent, builds storage, cooldown and language state, registers the command
 * and listener, and gives each online player a decay timer. Command and listener objects reach
 * this shared state through the getters. The decayTasks map keeps at most one scheduler task per
 * player, and reloads swap configs and thresholds in place. On disable, storage is closed before
 * all timers are cancelled.
 */
package studio.obviro.warningPoints;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bstats.bukkit.Metrics;
import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

import studio.obviro.warningPoints.Commands.WarningCommand;
import studio.obviro.warningPoints.Commands.WarningTabCompleter;
import studio.obviro.warningPoints.listeners.Threshold;
import studio.obviro.warningPoints.listeners.WarningListener;
import studio.obviro.warningPoints.storage.DataStorage;
import studio.obviro.warningPoints.storage.MySQLDataStorage;
import studio.obviro.warningPoints.storage.YamlDataStorage;
import studio.obviro.warningPoints.utils.LanguageManager;
import studio.obviro.warningPoints.utils.PlayerDataFormatter;
import studio.obviro.warningPoints.utils.PointDecayTask;

public class WarningPoints extends JavaPlugin {

    private Metrics metrics;
    private DataStorage dataStorage;
    /**
     * Holds at most one repeating decay task per player UUID.
     */
    private Map<UUID, BukkitTask> decayTasks = new HashMap<>();
    private FileConfiguration infractionsConfig;
    private FileConfiguration thresholdsConfig;
    private int cooldownDuration;
    private LanguageManager languageManager;
    /**
     * The list is rebuilt and sorted ascending by points on each load.
     */
    private List<Threshold> thresholds;
    private WarningListener warningListener;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        loadInfractionsConfig();
        loadThresholdsConfig();
        // This must precede command registration, because WarningCommand reads getLanguageManager
        // in its constructor.
        initializeComponents();
        PlayerDataFormatter.init(this);
        registerCommandsAndListeners();

        // Start decay tasks for all currently online players
        Bukkit.getOnlinePlayers().forEach(player -> startDecayTask(player.getUniqueId()));

        metrics = new Metrics(this, 23406);
        getLogger().info("WarningPoints plugin enabled successfully.");
    }

    @Override
    public void onDisable() {
        closeDataStorage();
        stopAllDecayTasks();
        getLogger().info("WarningPoints plugin disabled successfully.");
    }

    @Override
    public void reloadConfig() {
        // The superclass re-reads config.yml first, so the steps below see the new values.
        super.reloadConfig();
        stopAllDecayTasks();
        // This creates a fresh DataStorage and LanguageManager from the reloaded settings.
        initializeComponents();
        // Timers are restarted so a changed decay_interval takes effect.
        Bukkit.getOnlinePlayers().forEach(player -> startDecayTask(player.getUniqueId()));
        PlayerDataFormatter.init(this);
        // The listener is null until registerCommandsAndListeners has run.
        if (warningListener != null) {
            warningListener.updateForbiddenPatterns();
        }
        getLogger().info("WarningPoints configuration reloaded successfully.");
    }

    public void reloadInfractionsConfig() {
        // Unlike loadInfractionsConfig, this does not copy a default file first.
        File infractionsFile = new File(getDataFolder(), "infractions.yml");
        infractionsConfig = YamlConfiguration.loadConfiguration(infractionsFile);
        getLogger().info("Infractions configuration reloaded successfully.");
    }

    public void reloadLanguageConfig() {
        File languageFile = new File(getDataFolder(), "language.yml");
        FileConfiguration newLanguageConfig = YamlConfiguration.loadConfiguration(languageFile);
        // The existing manager is updated in place, so objects holding it see the new messages.
        languageManager.reloadLanguage(newLanguageConfig);
        getLogger().info("Language configuration reloaded successfully.");
    }

    public void reloadThresholdsConfig() {
        File thresholdsFile = new File(getDataFolder(), "thresholds.yml");
        thresholdsConfig = YamlConfiguration.loadConfiguration(thresholdsFile);
        loadThresholds();
        getLogger().info("Thresholds configuration reloaded successfully.");
    }

    private void initializeComponents() {
        // A missing use_mysql key reads as false, selecting YAML storage.
        dataStorage = getConfig().getBoolean("use_mysql")
                ? initializeMySQLStorage()
                : initializeYamlStorage();

        // The value is in seconds, with 10 used when the key is absent.
        cooldownDuration = getConfig().getInt("cooldown_duration", 10);

        languageManager = new LanguageManager(this);

        // copyDefaults plus saveConfig writes notify_on_points_decay: false into config.yml when
        // the key is missing.
        getConfig().addDefault("notify_on_points_decay", false);
        getConfig().options().copyDefaults(true);
        saveConfig();
    }

    private DataStorage initializeMySQLStorage() {
        String host = getConfig().getString("mysql.host");
        int port = getConfig().getInt("mysql.port");
        String database = getConfig().getString("mysql.database");
        String user = getConfig().getString("mysql.user");
        String password = getConfig().getString("mysql.password");
        return new MySQLDataStorage(host, port, database, user, password);
    }

    private DataStorage initializeYamlStorage() {
        File playerDataFile = new File(getDataFolder(), "warningpoints.yml");
        File issuerDataFile = new File(getDataFolder(), "issuerdata.yml");
        return new YamlDataStorage(playerDataFile, issuerDataFile);
    }

    private void registerCommandsAndListeners() {
        WarningCommand warningCommand = new WarningCommand(this);
        WarningTabCompleter warningTabCompleter = new WarningTabCompleter(this);

        // The command must be declared in plugin.yml for getCommand to find it.
        getCommand("warning").setExecutor(warningCommand);
        getCommand("warning").setTabCompleter(warningTabCompleter);

        warningListener = new WarningListener(this);
        Bukkit.getPluginManager().registerEvents(warningListener, this);
    }

    private void loadInfractionsConfig() {
        File infractionsFile = new File(getDataFolder(), "infractions.yml");
        if (!infractionsFile.exists()) {
            // Passing false means the bundled copy never overwrites an edited file.
            saveResource("infractions.yml", false);
        }
        infractionsConfig = YamlConfiguration.loadConfiguration(infractionsFile);
    }

    private void loadThresholdsConfig() {
        File thresholdsFile = new File(getDataFolder(), "thresholds.yml");
        if (!thresholdsFile.exists()) {
            saveResource("thresholds.yml", false);
        }
        thresholdsConfig = YamlConfiguration.loadConfiguration(thresholdsFile);
        loadThresholds();
    }

    private void loadThresholds() {
        thresholds = new ArrayList<>();
        List<Map<?, ?>> thresholdsList = thresholdsConfig.getMapList("thresholds");
        for (Map<?, ?> thresholdMap : thresholdsList) {
            // Each entry needs a numeric points value; the cast accepts any Number, such as an
            // integer or a double.
            int points = ((Number) thresholdMap.get("points")).intValue();
            String message = (String) thresholdMap.get("message");
            List<String> commands = (List<String>) thresholdMap.get("commands");
            
            // Entries without a message are logged and dropped, while commands may be null.
            if (message == null || message.isEmpty()) {
                getLogger().warning("Skipping threshold with empty message: " + points + " points");
                continue;
            }
            
            thresholds.add(new Threshold(points, message, commands));
        }
        // This orders thresholds ascending, for example 10, 5, 20 become 5, 10, 20.
        thresholds.sort((t1, t2) -> Integer.compare(t1.getPoints(), t2.getPoints()));
    }

    public void startDecayTask(UUID playerUUID) {
        // Minutes are converted to ticks at 20 per second: decay_interval 5 gives 6000 ticks.
        int decayInterval = 20 * 60 * getConfig().getInt("decay_interval");
        // The task runs off the main thread, first after one full interval and then repeatedly at
        // that interval.
        BukkitTask task = Bukkit.getScheduler().runTaskTimerAsynchronously(
                this, new PointDecayTask(this, playerUUID), decayInterval, decayInterval);
        // An earlier task for the same UUID is cancelled, so a player never has two.
        BukkitTask previousTask = decayTasks.put(playerUUID, task);
        if (previousTask != null) {
            previousTask.cancel();
        }
    }

    public void stopDecayTask(UUID playerUUID) {
        // Removing before cancelling keeps the map and scheduler in step; an unknown UUID is a
        // no-op.
        BukkitTask task = decayTasks.remove(playerUUID);
        if (task != null) {
            task.cancel();
            getLogger().info("Point decay task cancelled for player: " + playerUUID);
        }
    }

    public void stopAllDecayTasks() {
        for (BukkitTask task : decayTasks.values()) {
            task.cancel();
        }
        // The map is cleared after cancelling, so later startDecayTask calls find no previous
        // task.
        decayTasks.clear();
        getLogger().info("All point decay tasks cancelled.");
    }

    private void closeDataStorage() {
        // Storage is null if enable failed before initializeComponents ran.
        if (dataStorage != null) {
            try {
                dataStorage.close();
                getLogger().info("Data storage closed successfully.");
            } catch (Exception e) {
                // The failure is caught so onDisable still goes on to cancel the decay tasks.
                getLogger().severe("Error occurred during plugin shutdown: " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    public int getCooldownDuration() {
        return cooldownDuration;
    }

    public FileConfiguration getInfractionsConfig() {
        return infractionsConfig;
    }

    public DataStorage getDataStorage() {
        return dataStorage;
    }

    public LanguageManager getLanguageManager() {
        return languageManager;
    }

    public List<Threshold> getThresholds() {
        return thresholds;
    }

    public FileConfiguration getThresholdsConfig() {
        return thresholdsConfig;
    }

    /**
     * Starts decay tasks for all currently online players.
     */
    public void startDecayTasksForAllPlayers() {
        Bukkit.getOnlinePlayers().forEach(player -> startDecayTask(player.getUniqueId()));
    }
}
