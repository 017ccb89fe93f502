// Stand-in for the Paper server: loads the plug-in, puts two players online, runs console commands.
package console;

import java.io.BufferedReader;
import java.io.InputStreamReader;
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
import org.yaml.snakeyaml.Yaml;

public final class ConsoleServer {
    public static void main(String[] args) throws Exception {
        Map<String, Object> yml = new Yaml().load(ConsoleServer.class.getResourceAsStream("/plugin.yml")); String name = (String) yml.get("name");
        var commands = (Map<String, Map<String, Object>>) yml.get("commands");
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) yml.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(name, Path.of(args[0], "plugins", name).toFile()); Bukkit.getScheduler().runTask(plugin, plugin::onEnable);
        for (String player : List.of("Alex", "Steve")) {
            Player online = new Player(UUID.nameUUIDFromBytes(("OfflinePlayer:" + player).getBytes()), player, new PlayerInventory());
            ItemStack sword = new ItemStack(Material.DIAMOND_SWORD); sword.getItemMeta().displayName(Component.text("Blade")); sword.getItemMeta().lore(List.of(Component.text("Forged for " + player)));
            sword.addUnsafeEnchantment(Enchantment.SHARPNESS, 5); sword.addUnsafeEnchantment(Enchantment.UNBREAKING, 3);
            ItemStack stone = new ItemStack(Material.STONE), pearls = new ItemStack(Material.ENDER_PEARL); stone.setAmount(64); pearls.setAmount(16);
            online.getInventory().setItem(0, sword); online.getInventory().setItem(1, stone); online.getInventory().setItem(2, pearls); online.setItemOnCursor(new ItemStack(Material.DIAMOND));
            Bukkit.addPlayer(online); System.out.println(player + " is online as " + online.getUniqueId());
        }
        CommandSender console = new CommandSender() { public void sendMessage(String message) { System.out.println(message); } public String getName() { return "CONSOLE"; } };
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.strip().equals("stop"); ) {
            // Only the exact names under commands in plugin.yml are looked up; the aliases and
            // plugin-prefixed labels that Paper accepts are not.
            String[] words = line.strip().split(" "); String label = words[0]; Map<String, Object> command = commands.get(label);
            if (command == null) { if (!label.isEmpty()) System.out.println("Unknown command: " + label); continue; }
            Bukkit.getScheduler().runTask(plugin, () -> { if (!plugin.onCommand(console, new Command(label), label, Arrays.copyOfRange(words, 1, words.length))) console.sendMessage("Usage: " + String.valueOf(command.get("usage")).replace("<command>", label)); });
        }
        // Unlike a Paper server, stopping here disables no plug-in: it only waits for queued tasks
        // and returns.
        Bukkit.getScheduler().awaitIdle();
    }
}
