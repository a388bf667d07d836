// Part of the stand-in Paper 1.20.4 server (stubs/, see README): not the real API.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.serialization.ConfigurationSerializable;
import org.bukkit.configuration.serialization.ConfigurationSerialization;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.YAMLException;
import org.yaml.snakeyaml.representer.Representer;

/**
 * A configuration read from and written to YAML through SnakeYAML: block style, 2-space indent.
 * Sections are written as maps; a {@link ConfigurationSerializable} as the map of its serialize()
 * with its alias under "==", which loading turns back into the object, innermost first.
 */
public class YamlConfiguration extends FileConfiguration {

    private static final Logger LOGGER = Logger.getLogger(YamlConfiguration.class.getName());

    private final Yaml yaml;

    public YamlConfiguration() {
        DumperOptions dumperOptions = new DumperOptions();
        // The indent is fixed at 2 here, while Bukkit reads it from options().indent(), which
        // defaults to 2.
        dumperOptions.setIndent(2);
        dumperOptions.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        Representer representer = new Representer(dumperOptions) {
            {
                multiRepresenters.put(ConfigurationSection.class,
                        data -> representData(((ConfigurationSection) data).getValues(false)));
                multiRepresenters.put(ConfigurationSerializable.class, data -> {
                    Map<String, Object> values = new LinkedHashMap<>();
                    values.put(ConfigurationSerialization.SERIALIZED_TYPE_KEY,
                            ConfigurationSerialization.getAlias(((ConfigurationSerializable) data).getClass()));
                    values.putAll(((ConfigurationSerializable) data).serialize());
                    return representData(values);
                });
            }
        };
        // SnakeYAML's default loader limits apply here, while Bukkit raises the alias and code
        // point limits to Integer.MAX_VALUE.
        LoaderOptions loaderOptions = new LoaderOptions();
        yaml = new Yaml(new SafeConstructor(loaderOptions), representer, dumperOptions, loaderOptions);
    }

    @Override
    public String saveToString() {
        StringBuilder out = new StringBuilder();
        String header = options().header();
        if (header != null) {
            for (String line : header.split("\n")) out.append("# ").append(line).append('\n');
            out.append('\n');
        }
        String dump = yaml.dump(getValues(false));
        return out.append(dump.equals("{}\n") ? "" : dump).toString();
    }

    @Override
    public void loadFromString(String contents) throws InvalidConfigurationException {
        Object input;
        try {
            // Comments in the text are dropped here, so loading never fills options().header(),
            // while Bukkit keeps the top comment of a loaded file as its header.
            input = revive(yaml.load(contents));
        } catch (YAMLException | IllegalArgumentException e) {
            throw new InvalidConfigurationException(e);
        }
        if (input != null && !(input instanceof Map)) throw new InvalidConfigurationException("Top level is not a Map.");
        map.clear();
        if (input != null) fill(this, (Map<?, ?>) input);
    }

    /** Turns maps carrying "==" back into their objects, nested ones first. */
    private static Object revive(Object value) {
        if (value instanceof Map<?, ?> in) {
            Map<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : in.entrySet()) out.put(String.valueOf(e.getKey()), revive(e.getValue()));
            return out.containsKey(ConfigurationSerialization.SERIALIZED_TYPE_KEY)
                    ? ConfigurationSerialization.deserializeObject(out) : out;
        }
        if (value instanceof List<?> in) {
            List<Object> out = new ArrayList<>();
            for (Object o : in) out.add(revive(o));
            return out;
        }
        return value;
    }

    private static void fill(ConfigurationSection section, Map<?, ?> values) {
        for (Map.Entry<?, ?> e : values.entrySet()) {
            String key = e.getKey().toString();
            if (e.getValue() instanceof Map<?, ?> child) fill(section.createSection(key), child);
            else section.set(key, e.getValue());
        }
    }

    @Override
    public YamlConfigurationOptions options() {
        if (options == null) options = new YamlConfigurationOptions(this);
        return (YamlConfigurationOptions) options;
    }

    /** Loads the file; a missing file gives an empty configuration, a broken one is logged. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(file);
        } catch (FileNotFoundException ignored) {
            // nothing to read yet
        } catch (IOException | InvalidConfigurationException e) {
            LOGGER.log(Level.SEVERE, "Cannot load " + file, e);
        }
        return config;
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(reader);
        } catch (IOException | InvalidConfigurationException e) {
            LOGGER.log(Level.SEVERE, "Cannot load configuration from stream", e);
        }
        return config;
    }
}
