// Part of the stand-in Paper 1.20.4 server (stubs/, see README): not the real API.
package org.bukkit.configuration.serialization;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Turns maps written by {@link ConfigurationSerializable#serialize()} back into objects. The map's
 * "==" key names the class: a registered alias, or else the class name itself.
 */
public class ConfigurationSerialization {

    public static final String SERIALIZED_TYPE_KEY = "==";

    private static final Map<String, Class<? extends ConfigurationSerializable>> aliases = new ConcurrentHashMap<>();

    protected ConfigurationSerialization(Class<? extends ConfigurationSerializable> clazz) {
    }

    public static void registerClass(Class<? extends ConfigurationSerializable> clazz) {
        registerClass(clazz, getAlias(clazz));
    }

    public static void registerClass(Class<? extends ConfigurationSerializable> clazz, String alias) {
        aliases.put(alias, clazz);
    }

    public static String getAlias(Class<? extends ConfigurationSerializable> clazz) {
        // Always the class name here, while Bukkit first uses a @SerializableAs alias on the
        // class.
        return clazz.getName();
    }

    private static Class<? extends ConfigurationSerializable> getClassByAlias(String alias) {
        Class<? extends ConfigurationSerializable> clazz = aliases.get(alias);
        // An unregistered name is loaded through Class.forName here, while Bukkit resolves only
        // aliases that were registered.
        if (clazz != null) return clazz;
        try {
            Class<?> named = Class.forName(alias);
            return ConfigurationSerializable.class.isAssignableFrom(named)
                    ? named.asSubclass(ConfigurationSerializable.class) : null;
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /**
     * Calls the named class's static deserialize(Map) or valueOf(Map), or else its constructor
     * taking a Map. Returns null, logged, when that fails.
     */
    public static ConfigurationSerializable deserializeObject(Map<String, ?> args) {
        Object alias = args.get(SERIALIZED_TYPE_KEY);
        if (alias == null) throw new IllegalArgumentException("Args doesn't contain type key ('" + SERIALIZED_TYPE_KEY + "')");
        Class<? extends ConfigurationSerializable> clazz = getClassByAlias(alias.toString());
        if (clazz == null) throw new IllegalArgumentException("Specified class does not exist ('" + alias + "')");
        try {
            for (String name : new String[] {"deserialize", "valueOf"}) {
                try {
                    Method method = clazz.getDeclaredMethod(name, Map.class);
                    if (Modifier.isStatic(method.getModifiers())
                            && ConfigurationSerializable.class.isAssignableFrom(method.getReturnType())) {
                        return (ConfigurationSerializable) method.invoke(null, args);
                    }
                } catch (NoSuchMethodException ignored) {
                    // try the next way
                }
            }
            return clazz.getConstructor(Map.class).newInstance(args);
        } catch (InvocationTargetException e) {
            log(clazz, e.getCause());
        } catch (ReflectiveOperationException e) {
            log(clazz, e);
        }
        return null;
    }

    private static void log(Class<?> clazz, Throwable e) {
        Logger.getLogger(ConfigurationSerialization.class.getName())
                .log(Level.SEVERE, "Could not deserialize " + clazz.getName(), e);
    }
}
