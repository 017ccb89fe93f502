// The plug-in's main class: its inventory command replies with read, or runs an edit's three steps.
package app.ixtario;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Arrays;
import java.util.Objects;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;

public final class IxtarioPlugin extends JavaPlugin {
    private static final Gson GSON = new Gson();
    private InventoryStore store;

    /**
     * onEnable declares no checked exception, so an IOException is rethrown unchecked.
     */
    @Override public void onEnable() { try { store = new InventoryStore(getDataFolder().toPath()); } catch (IOException e) { throw new UncheckedIOException(e); } }
    /**
     * No arguments, or a first word that is not a UUID, returns false; every other path replies
     * with JSON and returns true.
     */
    @Override public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // false makes the server show the usage.
        UUID id; try { id = UUID.fromString(args[0]); } catch (RuntimeException e) { return false; }
        try {
            if (args.length == 1) { sender.sendMessage(GSON.toJson(store.read(id))); return true; }
            // The words after the UUID are rejoined with single spaces into one JSON object;
            // anything else throws and goes to fail.
            InventoryStore.Edit edit = store.prepare(id, JsonParser.parseString(String.join(" ", Arrays.copyOfRange(args, 1, args.length))).getAsJsonObject(), sender.getName());
            // Backup runs off the server thread, then commit is queued back onto it; each stage
            // catches its own failure, which would never reach the catch below.
            Bukkit.getScheduler().runTaskAsynchronously(this, () -> { try { String backup = store.backup(edit); Bukkit.getScheduler().runTask(this, () -> { try { sender.sendMessage(GSON.toJson(store.commit(edit, backup))); } catch (Exception e) { fail(sender, e); } }); } catch (Exception e) { fail(sender, e); } });
        } catch (Exception e) { fail(sender, e); }
        return true;
    }
    /**
     * A null message falls back to the exception's toString.
     */
    private static void fail(CommandSender sender, Exception e) { JsonObject reply = new JsonObject(); reply.addProperty("ok", false); reply.addProperty("error", Objects.toString(e.getMessage(), e.toString())); sender.sendMessage(GSON.toJson(reply)); }
}
