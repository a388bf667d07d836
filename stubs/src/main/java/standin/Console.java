// Part of the stand-in Paper 1.20.4 server (stubs/, see README): not the real API.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.ConsoleHandler;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;

/** The stand-in server's console: `java -jar standin-console.jar <server folder> <plug-in jar>`, then typed lines. */
public final class Console {
    private final StandinServer server;

    private Console(StandinServer server) { this.server = server; }

    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.err.println("usage: java -jar standin-console.jar <server folder> <plug-in jar>");
            System.exit(2);
        }
        Logger root = Logger.getLogger("");
        for (var h : root.getHandlers()) root.removeHandler(h);
        ConsoleHandler handler = new ConsoleHandler();
        handler.setFormatter(new Formatter() {
            @Override
            public String format(LogRecord r) {
                String name = r.getLoggerName() == null || r.getLoggerName().equals("Minecraft") ? "" : "[" + r.getLoggerName() + "] ";
                return "[" + r.getLevel() + "] " + name + formatMessage(r) + System.lineSeparator()
                        + (r.getThrown() == null ? "" : r.getThrown() + System.lineSeparator());
            }
        });
        root.addHandler(handler);
        File folder = new File(args[0]);
        folder.mkdirs();
        StandinServer server = new StandinServer(folder);
        server.setOut(System.out);
        server.loadJar(new File(args[1]));
        Console console = new Console(server);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            // Stops the server and exits the process, without passing stop to the command map as
            // the real console does.
            if (line.equals("stop")) break;
            try {
                console.run(line);
            } catch (RuntimeException e) {
                System.out.println("Error: " + e);
            }
            // Runs one server tick after each handled line, so time moves only as lines are typed
            // or with wait, not twenty times a second as on a running server.
            server.tick(1);
        }
        server.stop();
        System.exit(0);
    }

    private void run(String line) {
        String[] w = line.split(" ");
        int colon = line.indexOf(": ");
        if (colon > 0 && !line.substring(0, colon).contains(" ")) {
            player(line.substring(0, colon)).chat(line.substring(colon + 2));
            return;
        }
        // The console itself takes words such as op, join, quit and setblock, so a command with
        // one of those names never reaches dispatchCommand from here; only other lines go on as a
        // server console would send them.
        switch (w[0]) {
            case "join" -> server.join(w[1]);
            case "quit" -> server.quit(player(w[1]));
            // Sets the flag directly, without the confirmation message or logging of the server's
            // op command.
            case "op" -> player(w[1]).setOp(true);
            case "deop" -> player(w[1]).setOp(false);
            case "perm" -> player(w[1]).grant(w[2]);
            case "click" -> player(w[1]).click(Integer.parseInt(w[2]), w.length > 3 && w[3].equals("right"));
            case "use" -> {
                StandinPlayer p = player(w[1]);
                if (w.length == 2) p.use();
                else if (w.length == 3) p.use(player(w[2]));
                else p.use(server.getWorld().getBlockAt(Integer.parseInt(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4])));
            }
            case "hold" -> player(w[1]).getInventory().setHeldItemSlot(Integer.parseInt(w[2]));
            case "drop" -> player(w[1]).drop();
            case "advance" -> player(w[1]).advance(line.split(" ", 3)[2]);
            case "mob" -> {
                StandinMob mob = server.getWorld().spawnMob("Zombie", new Location(server.getWorld(), Double.parseDouble(w[1]), Double.parseDouble(w[2]), Double.parseDouble(w[3])));
                LivingEntity target = mob.seek();
                System.out.println("  Zombie targets " + (target == null ? "nobody" : target.getName()));
            }
            case "ping" -> {
                var ping = server.ping();
                List<String> names = new ArrayList<>();
                ping.forEach(p -> names.add(p.getName()));
                System.out.println("  ping: " + ping.getNumPlayers() + " online " + names);
            }
            case "sneak" -> player(w[1]).sneak();
            case "move" -> player(w[1]).move(Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]));
            case "wait" -> server.tick(Integer.parseInt(w[1]));
            case "look" -> look(player(w[1]));
            case "receive" -> server.getMessenger().dispatchIncomingMessage(player(w[1]), w[2], java.util.HexFormat.of().parseHex(w[3]));
            case "tab" -> {
                // The first word comes from the commands the client was sent, later ones from the server
                StandinPlayer p = player(w[1]);
                String buffer = line.substring(line.indexOf(' ', 4) + 1).replaceFirst("^/", "");
                List<String> out = buffer.contains(" ") ? server.tabComplete(p, buffer)
                        : p.commandList.stream().filter(c -> c.startsWith(buffer)).toList();
                System.out.println("[" + p.getName() + "] tab: " + out);
            }
            case "setblock" -> server.getWorld().getBlockAt(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]))
                    .setType(Material.valueOf(w[4].toUpperCase()));
            default -> server.dispatchCommand(server.getConsoleSender(), line);
        }
    }

    private StandinPlayer player(String name) {
        Player p = server.getPlayerExact(name);
        if (p == null) throw new IllegalArgumentException("no player online named " + name);
        return (StandinPlayer) p;
    }

    /** What the player's screen shows. */
    private void look(StandinPlayer p) {
        List<String> effects = p.getActivePotionEffects().stream().map(PotionEffect::getType).map(Object::toString).toList();
        System.out.println(p.getName() + ": " + p.getGameMode() + (p.getAllowFlight() ? ", can fly" : "") + (p.isFlying() ? ", flying" : "")
                + ", health " + p.getHealth() + ", effects " + effects + ", list name \"" + ChatColor.stripColor(p.getPlayerListName()) + "\""
                + ", at " + p.getLocation().getBlockX() + " " + p.getLocation().getBlockY() + " " + p.getLocation().getBlockZ());
        List<String> hotbar = new ArrayList<>();
        for (int i = 0; i < 9; i++) {
            ItemStack item = p.getInventory().getItem(i);
            if (item != null) hotbar.add(i + "=" + name(item));
        }
        System.out.println("  hotbar: " + hotbar);
        InventoryView view = p.getOpenInventory();
        if (view.getTopInventory() != null && view.getTopInventory().getType() != org.bukkit.event.inventory.InventoryType.CRAFTING) {
            List<String> items = new ArrayList<>();
            for (int i = 0; i < view.getTopInventory().getSize(); i++) {
                ItemStack item = view.getTopInventory().getItem(i);
                if (item != null) items.add(i + "=" + name(item));
            }
            System.out.println("  open: \"" + ChatColor.stripColor(view.getTitle()) + "\" " + items);
        }
        System.out.println("  sees: " + server.getOnlinePlayers().stream().filter(o -> o != p && p.canSee(o)).map(Player::getName).toList());
    }

    private static String name(ItemStack item) {
        String display = item.hasItemMeta() && item.getItemMeta().hasDisplayName() ? item.getItemMeta().getDisplayName() : item.getType().name();
        return ChatColor.stripColor(display) + (item.getAmount() != 1 ? " x" + item.getAmount() : "");
    }
}
