// Part of the stand-in Paper 1.20.4 server (stubs/, see README): not the real API.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.inventory.ItemStack;

/**
 * A section of values kept in memory; dotted paths walk through nested sections. A path absent
 * here falls back to the same path in the root's defaults, except where a getter is given its own
 * default.
 */
public class MemorySection implements ConfigurationSection {

    protected final Map<String, Object> map = new LinkedHashMap<>();
    private final Configuration root;
    private final String fullPath;

    protected MemorySection() {
        // A root that is not a Configuration fails here with a ClassCastException, whereas Bukkit
        // checks for this and throws an IllegalStateException.
        root = (Configuration) this;
        fullPath = "";
    }

    protected MemorySection(ConfigurationSection parent, String path) {
        MemorySection p = (MemorySection) parent;
        root = p.root;
        fullPath = p.fullPath.isEmpty() ? path : p.fullPath + "." + path;
    }

    private Object defaultOf(String path) {
        Configuration defaults = root.getDefaults();
        return defaults == null ? null : defaults.get(fullPath.isEmpty() ? path : fullPath + "." + path);
    }

    @Override
    public Set<String> getKeys(boolean deep) {
        return new LinkedHashSet<>(getValues(deep).keySet());
    }

    @Override
    public Map<String, Object> getValues(boolean deep) {
        Map<String, Object> result = new LinkedHashMap<>();
        Configuration defaults = root.getDefaults();
        // With copyDefaults the defaults count as values, so they are listed and saved.
        if (defaults != null && root.options().copyDefaults()
                && defaults.get(fullPath, null) instanceof ConfigurationSection section) {
            result.putAll(section.getValues(deep));
        }
        collect(result, "", deep);
        return result;
    }

    private void collect(Map<String, Object> out, String prefix, boolean deep) {
        for (Map.Entry<String, Object> e : map.entrySet()) {
            out.put(prefix + e.getKey(), e.getValue());
            if (deep && e.getValue() instanceof MemorySection child) child.collect(out, prefix + e.getKey() + ".", true);
        }
    }

    @Override
    public boolean isSet(String path) {
        return (root.options().copyDefaults() ? get(path) : get(path, null)) != null;
    }

    @Override
    public Object get(String path) {
        return get(path, defaultOf(path));
    }

    @Override
    public Object get(String path, Object def) {
        if (path.isEmpty()) return this;
        // Paths always split on '.' here, while Bukkit splits on the root's configurable path
        // separator, which only defaults to '.'.
        int dot = path.indexOf('.');
        if (dot < 0) return map.getOrDefault(path, def);
        Object child = map.get(path.substring(0, dot));
        return child instanceof ConfigurationSection section ? section.get(path.substring(dot + 1), def) : def;
    }

    @Override
    public void set(String path, Object value) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            if (value == null) map.remove(path);
            else map.put(path, value);
            return;
        }
        String key = path.substring(0, dot);
        Object child = map.get(key);
        if (!(child instanceof ConfigurationSection)) {
            if (value == null) return;
            child = createSection(key);
        }
        ((ConfigurationSection) child).set(path.substring(dot + 1), value);
    }

    @Override
    public ConfigurationSection createSection(String path) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            MemorySection section = new MemorySection(this, path);
            map.put(path, section);
            return section;
        }
        String key = path.substring(0, dot);
        Object child = map.get(key);
        ConfigurationSection section = child instanceof ConfigurationSection s ? s : createSection(key);
        return section.createSection(path.substring(dot + 1));
    }

    @Override
    public String getString(String path) {
        Object def = defaultOf(path);
        return getString(path, def == null ? null : def.toString());
    }

    @Override
    public String getString(String path, String def) {
        Object val = get(path, def);
        // A list or a section falls back to the default here, while Bukkit returns the toString()
        // of any value that is not null.
        return isScalar(val) ? val.toString() : def;
    }

    @Override
    public int getInt(String path) {
        return getInt(path, defaultOf(path) instanceof Number n ? n.intValue() : 0);
    }

    @Override
    public int getInt(String path, int def) {
        return get(path, def) instanceof Number n ? n.intValue() : def;
    }

    @Override
    public boolean getBoolean(String path) {
        return getBoolean(path, defaultOf(path) instanceof Boolean b && b);
    }

    @Override
    public boolean getBoolean(String path, boolean def) {
        return get(path, def) instanceof Boolean b ? b : def;
    }

    @Override
    public double getDouble(String path) {
        return getDouble(path, defaultOf(path) instanceof Number n ? n.doubleValue() : 0);
    }

    @Override
    public double getDouble(String path, double def) {
        return get(path, def) instanceof Number n ? n.doubleValue() : def;
    }

    @Override
    public List<?> getList(String path) {
        List<?> def = defaultOf(path) instanceof List<?> l ? l : null;
        return get(path, def) instanceof List<?> l ? l : def;
    }

    @Override
    public List<String> getStringList(String path) {
        List<String> result = new ArrayList<>();
        List<?> list = getList(path);
        if (list == null) return result;
        for (Object o : list) {
            if (isScalar(o)) result.add(o.toString());
        }
        return result;
    }

    @Override
    public ItemStack getItemStack(String path) {
        ItemStack def = defaultOf(path) instanceof ItemStack i ? i : null;
        return get(path, def) instanceof ItemStack i ? i : def;
    }

    @Override
    public ConfigurationSection getConfigurationSection(String path) {
        Object val = get(path, null);
        if (val != null) return val instanceof ConfigurationSection section ? section : null;
        // A section that only the defaults have is mirrored here, empty, reading through to them.
        return defaultOf(path) instanceof ConfigurationSection ? createSection(path) : null;
    }

    private static boolean isScalar(Object o) {
        return o instanceof String || o instanceof Number || o instanceof Boolean || o instanceof Character;
    }
}
