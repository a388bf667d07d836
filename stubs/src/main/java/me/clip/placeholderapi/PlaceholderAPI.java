// Part of the stand-in Paper 1.20.4 server (stubs/, see README): not the real PlaceholderAPI.
package me.clip.placeholderapi;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.entity.Player;

public final class PlaceholderAPI {

    private static final Map<String, PlaceholderExpansion> expansions = new ConcurrentHashMap<>();

    private PlaceholderAPI() {
    }

    /**
     * Stand-in only, behind {@link PlaceholderExpansion#register()} (the real one goes through the
     * plugin's expansion manager); the plug-in does not call it.
     */
    public static boolean registerExpansion(PlaceholderExpansion expansion) {
        if (expansion.getIdentifier() == null) return false;
        expansions.put(expansion.getIdentifier().toLowerCase(Locale.ROOT), expansion);
        return true;
    }

    /**
     * Fills each %&lt;identifier&gt;_&lt;params&gt;% through the registered expansion with that
     * identifier. Unknown identifiers, and params the expansion answers with null, stay as written.
     */
    public static String setPlaceholders(Player player, String text) {
        StringBuilder out = new StringBuilder();
        int i = 0;
        while (i < text.length()) {
            int start = text.indexOf('%', i);
            int end = start < 0 ? -1 : text.indexOf('%', start + 1);
            if (end < 0) break;
            String token = text.substring(start + 1, end);
            int underscore = token.indexOf('_');
            PlaceholderExpansion expansion = underscore <= 0 ? null
                    : expansions.get(token.substring(0, underscore).toLowerCase(Locale.ROOT));
            String value = expansion == null ? null : expansion.onPlaceholderRequest(player, token.substring(underscore + 1));
            if (value == null) {
                // Not a placeholder: keep this '%' and let the closing one start the next try.
                out.append(text, i, end);
                i = end;
            } else {
                out.append(text, i, start).append(value);
                i = end + 1;
            }
        }
        return out.append(text.substring(i)).toString();
    }
}
