// Part of the stand-in Paper 1.20.4 server (stubs/, see README): not the real API.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/** What a plug-in's plugin.yml says. */
public final class PluginDescriptionFile {
    private final Map<String, Object> map;

    /**
     * Reads the YAML with no checks, so a missing name, version or main gives the text "null",
     * where Bukkit rejects the file.
     */
    public PluginDescriptionFile(InputStream stream) {
        this.map = new Yaml().load(stream);
    }

    public String getName() { return String.valueOf(map.get("name")); }
    public String getVersion() { return String.valueOf(map.get("version")); }
    public String getMain() { return String.valueOf(map.get("main")); }
    public String getDescription() { return (String) map.get("description"); }

    @SuppressWarnings("unchecked")
    public List<String> getAuthors() {
        Object authors = map.get("authors");
        if (authors instanceof List<?>) return (List<String>) authors;
        return map.containsKey("author") ? List.of(String.valueOf(map.get("author"))) : List.of();
    }

    @SuppressWarnings("unchecked")
    public Map<String, Map<String, Object>> getCommands() {
        Object commands = map.get("commands");
        return commands == null ? Map.of() : (Map<String, Map<String, Object>>) commands;
    }

    public String getFullName() { return getName() + " v" + getVersion(); }
}
