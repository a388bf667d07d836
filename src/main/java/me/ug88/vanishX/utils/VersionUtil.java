/*
 * Works out the server's major, minor and patch version plus a craftbukkit-style tag once, when
 * the class loads, and answers every comparison from those cached statics. detectVersion tries
 * three sources in turn: the server implementation's package name, then Bukkit.getBukkitVersion,
 * then Bukkit.getVersion. It returns at the first source that parses, and sets fixed 1.20 values
 * if none does. All the band and range helpers build on isAtLeast.
 */
package me.ug88.vanishX.utils;

import org.bukkit.Bukkit;

public final class VersionUtil {
    
    private static String NMS_VERSION;
    private static int MAJOR;
    private static int MINOR;
    private static int PATCH;
    
    static {
        // If detectVersion itself throws, fixed 1.20 values are set here so callers never see the
        // unset defaults of a null tag and zero numbers.
        try {
            detectVersion();
        } catch (Exception e) {
            NMS_VERSION = "v1_20_R3";
            MAJOR = 1;
            MINOR = 20;
            PATCH = 0;
        }
    }
    
    private VersionUtil() {
    }
    
    private static void detectVersion() {
        try {
            // Take a package such as org.bukkit.craftbukkit.v1_20_R3. Its fourth segment,
            // v1_20_R3, loses its v and splits into 1, 20 and R3. That gives MAJOR 1 and MINOR 20,
            // and PATCH 0 through parseNumber, because R3 does not start with a digit.
            String pkg = Bukkit.getServer().getClass().getPackage().getName();
            String[] parts = pkg.split("\\.");
            // Only a fourth segment starting with v is used; anything else falls through to the
            // next source.
            if (parts.length > 3 && parts[3].startsWith("v")) {
                NMS_VERSION = parts[3];
                String[] vParts = NMS_VERSION.replace("v", "").split("_");
                if (vParts.length >= 2) {
                    MAJOR = Integer.parseInt(vParts[0]);
                    MINOR = Integer.parseInt(vParts[1]);
                    PATCH = vParts.length > 2 ? parseNumber(vParts[2]) : 0;
                    return;
                }
            }
        } catch (Exception ignored) {
            
        }
        
        try {
            String bv = Bukkit.getBukkitVersion();
            if (bv != null) {
                // Takes the text before the first dash and splits it on dots, so 1.20.4 followed
                // by a dash suffix gives 1, 20 and 4. The tag is then built from major and minor
                // with _R1 appended.
                String[] vParts = bv.split("-")[0].split("\\.");
                MAJOR = Integer.parseInt(vParts[0]);
                MINOR = Integer.parseInt(vParts[1]);
                PATCH = vParts.length > 2 ? Integer.parseInt(vParts[2]) : 0;
                NMS_VERSION = "v" + MAJOR + "_" + MINOR + "_R1";
                return;
            }
        } catch (Exception ignored) {
            
        }
        
        try {
            String ver = Bukkit.getVersion();
            if (ver.contains("MC:")) {
                // Skips MC: and the space after it, then drops the last character, so a version
                // ending in (MC: 1.20.4) yields 1.20.4.
                ver = ver.substring(ver.indexOf("MC:") + 4, ver.length() - 1).trim();
                String[] vParts = ver.split("\\.");
                MAJOR = Integer.parseInt(vParts[0]);
                MINOR = Integer.parseInt(vParts[1]);
                PATCH = vParts.length > 2 ? Integer.parseInt(vParts[2]) : 0;
                NMS_VERSION = "v" + MAJOR + "_" + MINOR + "_R1";
                return;
            }
        } catch (Exception ignored) {
            
        }
        
        NMS_VERSION = "v1_20_R3";
        MAJOR = 1;
        MINOR = 20;
        PATCH = 4;
    }
    
    /**
     * Returns the leading digits as an int and stops at the first non-digit, so 3a gives 3 and a
     * string starting with a letter gives 0.
     */
    private static int parseNumber(String s) {
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (Character.isDigit(c)) {
                sb.append(c);
            } else {
                break;
            }
        }
        return sb.length() > 0 ? Integer.parseInt(sb.toString()) : 0;
    }
    
    /**
     * Compares major first and then minor, ignoring patch. At 1.20, isAtLeast(1, 17) is true and
     * isAtLeast(1, 21) is false.
     */
    public static boolean isAtLeast(int major, int minor) {
        return MAJOR > major || (MAJOR == major && MINOR >= minor);
    }
    
    public static boolean isExactly(int major, int minor) {
        return MAJOR == major && MINOR == minor;
    }
    
    public static int getMajorVersion() {
        return MAJOR;
    }
    
    public static int getMinorVersion() {
        return MINOR;
    }
    
    public static int getPatchVersion() {
        return PATCH;
    }
    
    public static String getNmsVersion() {
        return NMS_VERSION;
    }
    
    /**
     * The four band checks split versions at 1.13, 1.17 and 1.20, so exactly one of them is true
     * for any parsed version.
     */
    public static boolean isLegacy() {
        return !isAtLeast(1, 13);
    }
    
    public static boolean isModern() {
        return isAtLeast(1, 13) && !isAtLeast(1, 17);
    }
    
    public static boolean isRecent() {
        return isAtLeast(1, 17) && !isAtLeast(1, 20);
    }
    
    public static boolean isLatest() {
        return isAtLeast(1, 20);
    }
    
    /**
     * Any version below 1.13 reports the lowest band's label.
     */
    public static String getVersionRange() {
        if (isLatest()) return "1.20+";
        if (isRecent()) return "1.17-1.19";
        if (isModern()) return "1.13-1.16";
        return "1.8-1.12";
    }
    
    public static boolean hasPluginHidePlayer() {
        
        // Depends only on the parsed version: true from 1.12 upward.
        return isAtLeast(1, 12);
    }
}
