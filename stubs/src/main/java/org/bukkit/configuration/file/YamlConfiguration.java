// Stand-in for the Paper server API (stubs/), written from WarningPoints' and bStats' calls.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

public class YamlConfiguration extends FileConfiguration {

    /** A missing or unreadable file gives an empty configuration; the error is printed. */
    @SuppressWarnings("unchecked")
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        if (file.exists()) {
            try (Reader reader = Files.newBufferedReader(file.toPath())) {
                if (section(new Yaml().load(reader)) instanceof Map<?, ?> values) {
                    config.map.putAll((Map<String, Object>) values);
                }
            } catch (IOException | YAMLException e) {
                System.err.println("Cannot load " + file + ": " + e.getMessage());
            }
        }
        return config;
    }

    /** Nested maps get string keys, so that dotted paths reach them; lists stay as read. */
    private static Object section(Object value) {
        if (!(value instanceof Map<?, ?> values)) {
            return value;
        }
        Map<String, Object> section = new LinkedHashMap<>();
        values.forEach((key, child) -> section.put(String.valueOf(key), section(child)));
        return section;
    }

    @Override
    public void save(File file) throws IOException {
        if (options.copyDefaults) {
            // Defaults reach the stored map only here, when copyDefaults is set; reading a path
            // that is not stored gives null rather than the default, unlike Bukkit, where get
            // falls back to the added defaults.
            defaults.forEach((path, value) -> {
                if (!contains(path)) {
                    set(path, value);
                }
            });
        }
        DumperOptions dumperOptions = new DumperOptions();
        dumperOptions.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        String text = new Yaml(dumperOptions).dump(map);
        if (options.header != null) {
            text = "# " + options.header.replace("\n", "\n# ") + "\n" + text;
        }
        file.getAbsoluteFile().getParentFile().mkdirs();
        Files.writeString(file.toPath(), text);
    }
}
