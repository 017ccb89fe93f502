/*
 * Tests the inventory command and InventoryStore on the stub server: reading slots, a full edit,
 * refused requests, commit checks with rollback, and backup pruning. Work that must run on the
 * server thread goes through sync, which queues it there and waits up to ten seconds. The command
 * helper drives onCommand as the console and waits for its first reply, which for an edit comes
 * only after the asynchronous backup and the commit back on the server thread. Players get random
 * UUIDs, so they never collide in the shared static player map.
 */
package app.ixtario;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.*;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class IxtarioPluginTest {
    @TempDir Path root;

    /**
     * Unwraps the ExecutionException so assertThrows sees the exception the task itself threw.
     */
    private static <T> T sync(Callable<T> task) throws Exception {
        CompletableFuture<T> result = new CompletableFuture<>();
        Bukkit.getScheduler().runTask(null, () -> { try { result.complete(task.call()); } catch (Exception e) { result.completeExceptionally(e); } });
        try { return result.get(10, TimeUnit.SECONDS); } catch (ExecutionException e) { throw (Exception) e.getCause(); }
    }
    // An online player with 64 stone in slot 0 and 16 ender pearls in slot 1.
    private static Player player(PlayerInventory inventory) {
        Player player = new Player(UUID.randomUUID(), "Alex", inventory);
        ItemStack stone = new ItemStack(Material.STONE); stone.setAmount(64); inventory.setItem(0, stone);
        ItemStack pearls = new ItemStack(Material.ENDER_PEARL); pearls.setAmount(16); inventory.setItem(1, pearls);
        Bukkit.addPlayer(player); return player;
    }
    // Runs the command on the server thread, as the console does, and returns its reply.
    private JsonObject command(IxtarioPlugin plugin, String line) throws Exception {
        // A thread-safe queue, since an edit's reply comes from a later server-thread task while
        // this thread waits.
        BlockingQueue<String> replies = new LinkedBlockingQueue<>(); CommandSender console = new CommandSender() { public void sendMessage(String message) { replies.add(message); } public String getName() { return "CONSOLE"; } };
        // Splitting at single spaces matches how the console splits a line; true means the first
        // word parsed as a UUID.
        assertTrue(sync(() -> plugin.onCommand(console, new Command("inventory"), "inventory", line.split(" "))));
        return JsonParser.parseString(replies.poll(10, TimeUnit.SECONDS)).getAsJsonObject();
    }
    private IxtarioPlugin enable() throws Exception { IxtarioPlugin plugin = new IxtarioPlugin(); plugin.init("Ixtario", root.toFile()); sync(() -> { plugin.onEnable(); return null; }); return plugin; }
    private static String hash(InventoryStore store, Player player) throws Exception { return (String) sync(() -> store.read(player.getUniqueId())).get("hash"); }
    /**
     * Gson's parseString is lenient, so unquoted keys and single-quoted strings pass; the hash
     * goes in front of the request's own fields.
     */
    private static InventoryStore.Edit prepare(InventoryStore store, Player player, String hash, String request) throws Exception { return sync(() -> store.prepare(player.getUniqueId(), JsonParser.parseString("{expectedHash:'" + hash + "'," + request + "}").getAsJsonObject(), "tester")); }
    /**
     * The hash is read once, up front, so each request is checked against a current hash and must
     * fail as an IllegalArgumentException; the request text doubles as the assertion message.
     */
    private static void refused(InventoryStore store, Player player, String... requests) throws Exception { String hash = hash(store, player); for (String request : requests) assertThrows(IllegalArgumentException.class, () -> prepare(store, player, hash, request), request); }

    @Test void viewDescribesTheSlotsWithAHash() throws Exception {
        IxtarioPlugin plugin = enable(); Player player = player(new PlayerInventory());
        ItemStack sword = new ItemStack(Material.DIAMOND_SWORD); sword.addUnsafeEnchantment(Enchantment.SHARPNESS, 5); player.getInventory().setItem(2, sword);
        JsonObject read = command(plugin, player.getUniqueId().toString()); JsonObject slot = read.getAsJsonArray("slots").get(2).getAsJsonObject();
        // 41 slots are the indices 0 to 40, and the hash must be 64 lowercase hex characters.
        assertTrue(read.get("hash").getAsString().matches("[a-f0-9]{64}")); assertEquals(41, read.getAsJsonArray("slots").size());
        assertEquals("Diamond Sword", slot.get("name").getAsString()); assertEquals("[\"sharpness 5\"]", slot.get("enchants").toString());
    }

    @Test void editChangesTheSlotAndSavesOneRecoveryCopy() throws Exception {
        IxtarioPlugin plugin = enable(); Player player = player(new PlayerInventory()); String id = player.getUniqueId().toString(); String hash = command(plugin, id).get("hash").getAsString();
        JsonObject result = command(plugin, id + " {'expectedHash': '" + hash + "', slot: 0, action: 'set', material: 'minecraft:diamond', amount: 3}");
        assertTrue(result.get("ok").getAsBoolean(), result.toString()); assertNotEquals(hash, result.get("hash").getAsString()); assertEquals(3, player.getInventory().getItem(0).getAmount());
        // Exactly one file lands in the backup folder, and its name is the one the reply reports.
        assertArrayEquals(new String[] {result.get("backup").getAsString()}, root.resolve("inventory-backups").toFile().list());
        // The hash read before the edit is now stale and must be refused.
        JsonObject stale = command(plugin, id + " {expectedHash:'" + hash + "',slot:0,action:clear}");
        assertFalse(stale.get("ok").getAsBoolean()); assertEquals("Inventory changed since you opened it. Refresh before editing.", stale.get("error").getAsString());
        // A name instead of a UUID returns false before the null sender is ever used.
        assertFalse(sync(() -> plugin.onCommand(null, new Command("inventory"), "inventory", new String[] {"Alex"})));
    }

    @Test void requestsOffTheServerThreadStaleOrOutsideTheRulesAreRefused() throws Exception {
        InventoryStore store = new InventoryStore(root); Player player = player(new PlayerInventory()); String hash = hash(store, player);
        // Called on the test thread rather than through sync, so the store refuses it.
        assertThrows(IllegalStateException.class, () -> store.read(player.getUniqueId()));
        // An uppercase copy of a valid hash counts as a mismatch, an IllegalStateException, not as
        // malformed input.
        assertThrows(IllegalStateException.class, () -> prepare(store, player, hash.toUpperCase(), "slot:0,action:clear"));
        // Slots must be JSON whole numbers from 0 to 40; amounts run from 1 to the stack size, 16
        // for pearls; slot 5 is empty, so clear, amount and swap from it fail; a swap onto itself,
        // an unknown action, and a material without namespace, unknown, not an item or legacy are
        // refused.
        refused(store, player, "slot:-1,action:clear", "slot:1e2,action:clear", "slot:1.0,action:clear", "slot:41,action:clear", "slot:'1',action:clear", "slot:0,action:amount,amount:0", "slot:1,action:amount,amount:17",
            "slot:5,action:clear", "slot:5,action:amount", "slot:0,action:swap,to:0", "slot:5,action:swap,to:0", "slot:0,action:burn", "slot:0,action:set,material:'minecraft:ender_pearl',amount:17",
            "slot:0,action:set,material:'stone'", "slot:0,action:set,material:'minecraft:nope'", "slot:0,action:set,material:'minecraft:water'", "slot:0,action:set,material:'minecraft:legacy_stone'");
        // The bound is inclusive: 16 pearls, the stack size, is accepted, and after() holds the
        // planned slot contents.
        assertEquals(16, prepare(store, player, hash, "slot:1,action:amount,amount:16").after()[1].getAmount());
        // Changing 64 stone to 63 after the hash was read makes that hash stale.
        player.getInventory().getItem(0).setAmount(63);
        assertThrows(IllegalStateException.class, () -> prepare(store, player, hash, "slot:0,action:clear"));
    }

    @Test void commitRefusesARespawnAndRollsBackAFailedWrite() throws Exception {
        InventoryStore store = new InventoryStore(root); Player player = player(new PlayerInventory());
        InventoryStore.Edit edit = prepare(store, player, hash(store, player), "slot:0,action:clear");
        // respawn gives the player a new entity id, so commit refuses the prepared edit and the 64
        // stone stay.
        player.respawn();
        assertThrows(IllegalStateException.class, () -> sync(() -> store.commit(edit, "b"))); assertEquals(64, player.getInventory().getItem(0).getAmount());
        // Writing stone into slot 1 fails after slot 0 was written.
        Player failing = player(new PlayerInventory() { @Override public void setItem(int slot, ItemStack item) { if (slot == 1 && item != null && item.getType() == Material.STONE) throw new IllegalStateException("disk full"); super.setItem(slot, item); } });
        InventoryStore.Edit swap = prepare(store, failing, hash(store, failing), "slot:0,action:swap,to:1");
        assertEquals("Inventory update failed and was rolled back.", assertThrows(IllegalStateException.class, () -> sync(() -> store.commit(swap, "b"))).getMessage());
        // Both slots hold their original items again, so the write to slot 0 was undone.
        assertEquals(Material.STONE, failing.getInventory().getItem(0).getType()); assertEquals(Material.ENDER_PEARL, failing.getInventory().getItem(1).getType());
    }

    @Test void backupKeepsTheHundredNewestCopies() throws Exception {
        InventoryStore store = new InventoryStore(root); Path folder = root.resolve("inventory-backups");
        // 105 old copies named by 13-digit timestamps 1000000000000 to 1000000000104, so the names
        // sort in time order.
        for (int i = 0; i < 105; i++) Files.writeString(folder.resolve((1000000000000L + i) + "-" + UUID.randomUUID() + ".json"), "{}");
        String name = store.backup(new InventoryStore.Edit(UUID.randomUUID(), 1, "h", null, null, new byte[] {1}, "tester", 0, "clear"));
        String[] names = folder.toFile().list(); Arrays.sort(names);
        // With the new copy that makes 106; keeping 100 drops the six oldest, ending 000 to 005,
        // so the oldest left starts with 1000000000006.
        assertEquals(100, names.length); assertTrue(Arrays.asList(names).contains(name)); assertTrue(names[0].startsWith("1000000000006-"));
    }
}
