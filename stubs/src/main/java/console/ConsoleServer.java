/*
 * Stand-in for the Paper server: loads the plug-in named by plugin.yml, puts two players online,
 * runs the server thread and hands each console line to the plug-in's command on it. Ends on
 * "stop" or at the end of input, once pending tasks are done. Its one argument is the server folder.
 */
package console;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public final class ConsoleServer {
    @SuppressWarnings("unchecked")
    public static void main(String[] args) throws Exception {
        Map<String, Object> description; try (InputStream in = ConsoleServer.class.getResourceAsStream("/plugin.yml")) { description = new Yaml().load(in); }
        Map<String, Map<String, Object>> commands = (Map<String, Map<String, Object>>) description.get("commands");
        String name = (String) description.get("name"); BukkitScheduler scheduler = Bukkit.getScheduler();
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(name, Path.of(args[0], "plugins", name).toFile()); scheduler.runTask(plugin, plugin::onEnable);
        for (String player : List.of("Alex", "Steve")) {
            Player online = new Player(UUID.nameUUIDFromBytes(("OfflinePlayer:" + player).getBytes(StandardCharsets.UTF_8)), player, new PlayerInventory());
            ItemStack sword = new ItemStack(Material.DIAMOND_SWORD); sword.getItemMeta().displayName(Component.text(player + "'s Blade")); sword.getItemMeta().lore(List.of(Component.text("Forged for " + player)));
            sword.addUnsafeEnchantment(Enchantment.SHARPNESS, 5); sword.addUnsafeEnchantment(Enchantment.UNBREAKING, 3); online.getInventory().setItem(0, sword);
            ItemStack stone = new ItemStack(Material.STONE); stone.setAmount(64); online.getInventory().setItem(1, stone);
            ItemStack pearls = new ItemStack(Material.ENDER_PEARL); pearls.setAmount(16); online.getInventory().setItem(2, pearls);
            online.setItemOnCursor(new ItemStack(Material.DIAMOND)); Bukkit.addPlayer(online);
            System.out.println(player + " is online as " + online.getUniqueId());
        }
        CommandSender console = new CommandSender() {
            public void sendMessage(String message) { System.out.println(message); }
            public String getName() { return "CONSOLE"; }
        };
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.strip().equals("stop"); ) {
            String[] words = line.strip().split(" "); String label = words[0]; if (label.isEmpty()) continue;
            Map<String, Object> command = commands.get(label);
            if (command == null) { System.out.println("Unknown command: " + label); continue; }
            String[] rest = Arrays.copyOfRange(words, 1, words.length);
            scheduler.runTask(plugin, () -> { if (!plugin.onCommand(console, new Command(label), label, rest)) console.sendMessage("Usage: " + String.valueOf(command.get("usage")).replace("<command>", label)); });
        }
        scheduler.awaitIdle();
    }
}
