/*
 * Loads message templates from language.yml in the plugin's data folder and turns them into
 * Adventure components through MiniMessage. If the file is absent, the bundled copy is saved there
 * first. Raw strings are kept per key in messageCache, and both load paths clear that cache.
 * getMessage fills {name} placeholders, then applyPrefix inserts the "prefix" entry and parses the
 * result.
 */
package studio.obviro.warningPoints.utils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class LanguageManager {
    private final JavaPlugin plugin;
    private FileConfiguration languageConfig;
    private final MiniMessage miniMessage;
    /**
     * Maps each key to its raw template; missing keys are stored as empty strings, so a key later
     * added to the file is only seen after a reload clears the map.
     */
    private final Map<String, String> messageCache;

    public LanguageManager(JavaPlugin plugin) {
        this.plugin = plugin;
        this.miniMessage = MiniMessage.miniMessage();
        this.messageCache = new HashMap<>();
        loadLanguageConfig();
    }

    private void loadLanguageConfig() {
        File languageFile = new File(plugin.getDataFolder(), "language.yml");
        if (!languageFile.exists()) {
            plugin.saveResource("language.yml", false);
        }
        languageConfig = YamlConfiguration.loadConfiguration(languageFile);
        // Without this clear, getRawMessage would keep returning text from the previously loaded
        // file.
        messageCache.clear();
    }

    public void reloadLanguageConfig() {
        loadLanguageConfig();
    }

    public String getRawMessage(String key) {
        return messageCache.computeIfAbsent(key, k -> {
            String message = languageConfig.getString(k);
            // Missing keys give an empty string rather than null, so callers can chain replace
            // calls directly.
            return message != null ? message : "";
        });
    }

    public Component getMessage(String key) {
        String rawMessage = getRawMessage(key);
        return applyPrefix(rawMessage);
    }

    public Component getMessage(String key, Map<String, String> placeholders) {
        String rawMessage = getRawMessage(key);
        for (Map.Entry<String, String> entry : placeholders.entrySet()) {
            // Example: template "Hi {player}" with placeholders {player=Steve} becomes "Hi Steve";
            // keys are matched only in their braced form.
            rawMessage = rawMessage.replace("{" + entry.getKey() + "}", entry.getValue());
        }
        return applyPrefix(rawMessage);
    }

    public Component applyPrefix(String message) {
        String prefix = getRawMessage("prefix");
        // The prefix goes in before MiniMessage parsing, so tags inside the prefix entry are
        // rendered as well.
        String fullMessage = message.replace("{prefix}", prefix);
        return miniMessage.deserialize(fullMessage);
    }

    /**
     * Swaps in a configuration the caller has already loaded, without reading language.yml from
     * disk.
     */
    public void reloadLanguage(FileConfiguration newLanguageConfig) {
        this.languageConfig = newLanguageConfig;
        messageCache.clear();
    }
}
