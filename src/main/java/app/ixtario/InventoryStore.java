/*
 * Lets a caller view an online player's inventory and change one slot of it in three steps. read
 * returns a description of slots 0–40 plus a hash of the current state. prepare checks a JSON
 * request against that hash and builds an Edit holding before and after snapshots. backup writes
 * the before bytes to a recovery file and prunes old copies. commit checks the hash and entity id
 * again, then writes only the changed slots and rolls them back if writing fails. read, prepare
 * and commit each throw unless called on the server thread.
 */
package app.ixtario;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Stream;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

final class InventoryStore {
    private final Path directory;
    /**
     * Upper limit on the serialized size of a snapshot; bytes() throws when it is exceeded, which
     * stops read, prepare and commit.
     */
    private static final int MAX_BYTES = 1000000;
    private final Function<UUID, Player> players;
    /**
     * Sorted namespaced keys of every item material that is not air or legacy, sent with each read
     * as choices; the "set" action accepts a material only if it passes the same filter.
     */
    private final List<String> materials = Arrays.stream(Material.values())
            .filter(material -> material.isItem() && !material.isAir() && !material.isLegacy())
            .map(material -> material.getKey().toString()).sorted().toList();

    InventoryStore(Path root) throws IOException { this(root, Bukkit::getPlayer); }
    InventoryStore(Path root, Function<UUID, Player> online) throws IOException {
        players = online; directory = root.resolve("inventory-backups");
        // Both paths are checked for links before the folder is created, so recovery files are not
        // written through a link.
        if (Files.isSymbolicLink(root) || Files.isSymbolicLink(directory)) throw new IOException("Inventory recovery folder must not be a link");
        Files.createDirectories(directory);
    }

    /**
     * before and after are 42-entry snapshots that include the cursor, backup is the serialized
     * before snapshot, and entityId lets commit notice a respawn.
     */
    record Edit(UUID playerId,int entityId,String expectedHash,ItemStack[] before,ItemStack[] after,byte[] backup,String actor,int slot,String action) {}

    /**
     * Throws when the lookup returns null or when the player is offline or dead.
     */
    private Player online(UUID id) { Player player=players.apply(id); if(player==null||!player.isOnline()||player.isDead()) throw new IllegalStateException("Player is offline or respawning. No inventory was changed."); return player; }
    private static void mainThread() { if (!Bukkit.isPrimaryThread()) throw new IllegalStateException("Inventory access requires the server thread"); }
    /**
     * Turns empty stacks into null, so the emptiness checks in prepare and the comparison in
     * commit treat air and null alike.
     */
    private static ItemStack cloneStack(ItemStack stack) { return stack == null || stack.isEmpty() ? null : stack.clone(); }
    // Slots 0-40 are the player inventory, slot 41 holds the cursor item.
    private static ItemStack[] contents(Player player) {
        // The cursor in slot 41 counts toward the hash and the backup, but it is never edited:
        // read describes slots 0–40 only, prepare limits slots to 0–40, and commit loops over
        // 0–40.
        ItemStack[] value = new ItemStack[42];
        for (int i = 0; i < 41; i++) value[i] = cloneStack(player.getInventory().getItem(i));
        value[41] = cloneStack(player.getItemOnCursor()); return value;
    }
    private static byte[] bytes(ItemStack[] contents) { byte[] data = ItemStack.serializeItemsAsBytes(contents); if (data.length > MAX_BYTES) throw new IllegalStateException("Inventory is too large to edit remotely."); return data; }
    /**
     * The hash covers UUID, entity id, held slot and item bytes, so a respawn or a change of held
     * slot makes an old hash stale even when the items match.
     */
    private static String fingerprint(Player player, byte[] data) throws Exception { return FileStore.digest((player.getUniqueId()+":"+player.getEntityId()+":"+player.getInventory().getHeldItemSlot()+":"+Base64.getEncoder().encodeToString(data)).getBytes(StandardCharsets.UTF_8)); }
    Map<String,Object> read(UUID id) throws Exception {
        mainThread(); Player player = online(id); ItemStack[] contents = contents(player); byte[] data = bytes(contents); List<Map<String,Object>> slots = new ArrayList<>();
        for (int i = 0; i < 41; i++) slots.add(describe(i, contents[i]));
        // Map.of is immutable, so it is copied into a LinkedHashMap that commit can add keys to.
        return new LinkedHashMap<>(Map.of("ok",true,"playerId",id.toString(),"playerName",player.getName(),"hash",fingerprint(player,data),"slots",slots,"materials",materials,"capturedAt",System.currentTimeMillis()));
    }
    /**
     * Truncates to at most max characters, so a 200-character name keeps its first 180.
     */
    private static String truncate(String value,int max){return value.substring(0,Math.min(value.length(),max));}
    private static Map<String,Object> describe(int slot, ItemStack item) {
        Map<String,Object> result=new LinkedHashMap<>();
        result.put("slot", slot); result.put("empty", item == null || item.isEmpty());
        if (!result.get("empty").equals(true)) {
            PlainTextComponentSerializer text=PlainTextComponentSerializer.plainText();
            ItemMeta meta=item.getItemMeta(); String name = text.serialize(item.effectiveName());
            // Untranslated keys are replaced by a title-cased material name.
            if (name.startsWith("item.minecraft.") || name.startsWith("block.minecraft.")) {
                // Title-cases the key, so "diamond_sword" becomes "Diamond Sword".
                name = String.join(" ", Arrays.stream(item.getType().getKey().getKey().split("_")).map(part -> Character.toUpperCase(part.charAt(0)) + part.substring(1)).toList());
            }
            result.put("material",item.getType().getKey().toString());
            result.put("name",truncate(name,180));
            // maxAmount is capped at 64, the same upper bound prepare uses for amounts.
            result.put("amount",item.getAmount()); result.put("maxAmount", Math.min(64,item.getMaxStackSize()));
            // Sends at most six lore lines, each cut to 180 characters.
            result.put("lore",meta.hasLore()?meta.lore().stream().limit(6).map(line->truncate(text.serialize(line),180)).toList():List.of());
            // Sends at most twelve enchantments as "key level", for example "sharpness 5".
            result.put("enchants",item.getEnchantments().entrySet().stream().limit(12).map(entry->entry.getKey().getKey().getKey()+" "+entry.getValue()).toList());
        }
        return result;
    }
    private static int integer(JsonObject object,String key,int min,int max) {
        JsonElement element=object.get(key);
        // The raw text must be digits only, so negative, decimal or exponent numbers such as 1e2
        // are rejected before getAsInt, and the range check is inclusive.
        if (element==null||!element.isJsonPrimitive()||!element.getAsJsonPrimitive().isNumber()||!element.getAsString().matches("[0-9]+")) throw new IllegalArgumentException("Invalid "+key);
        int value=element.getAsInt(); if(value<min||value>max) throw new IllegalArgumentException("Invalid "+key); return value;
    }
    Edit prepare(UUID id,JsonObject request,String actor) throws Exception {
        mainThread(); Player player=online(id); ItemStack[] before=contents(player); byte[] beforeData=bytes(before);
        // The hash must be 64 lowercase hex characters and equal a fresh fingerprint; otherwise
        // the client is working from a stale view.
        String expected=request.get("expectedHash").getAsString(); if(!expected.matches("[a-f0-9]{64}")||!fingerprint(player,beforeData).equals(expected)) throw new IllegalStateException("Inventory changed since you opened it. Refresh before editing.");
        // Each stack is cloned so that changing after leaves before untouched.
        ItemStack[] after=Arrays.stream(before).map(InventoryStore::cloneStack).toArray(ItemStack[]::new); int slot=integer(request,"slot",0,40); String action=request.get("action").getAsString();
        switch(action){
            case "clear" -> { if(after[slot]==null) throw new IllegalArgumentException("Slot is already empty"); after[slot]=null; }
            // The new amount must lie between 1 and the smaller of 64 and the stack size; a
            // 16-stack item allows 1–16.
            case "amount" -> { if(after[slot]==null) throw new IllegalArgumentException("Choose a nonempty slot"); after[slot].setAmount(integer(request,"amount",1,Math.min(64,after[slot].getMaxStackSize()))); }
            // Only the source must be non-empty; swapping with an empty destination moves the
            // item.
            case "swap" -> { int other=integer(request,"to",0,40); if(other==slot||after[slot]==null) throw new IllegalArgumentException("Choose a nonempty source and a different destination"); ItemStack tmp=after[other]; after[other]=after[slot]; after[slot]=tmp; }
            // A material must match the key pattern, resolve to a material and pass the same
            // filter as the materials list; it then replaces the slot with a fresh stack of the
            // requested amount.
            case "set" -> { String material=request.get("material").getAsString(); if(!material.matches("minecraft:[a-z0-9_]{1,80}")) throw new IllegalArgumentException("Choose a valid Minecraft item"); Material type=Material.matchMaterial(material); if(type==null||!type.isItem()||type.isAir()||type.isLegacy()) throw new IllegalArgumentException("Choose a valid Minecraft item"); ItemStack item=new ItemStack(type); item.setAmount(integer(request,"amount",1,Math.min(64,item.getMaxStackSize()))); after[slot]=item; }
            default -> throw new IllegalArgumentException("Unsupported inventory action");
        }
        return new Edit(id,player.getEntityId(),expected,before,after,beforeData,actor,slot,action);
    }
    String backup(Edit edit) throws Exception {
        // The links are checked again at write time, because the folder can change after
        // construction.
        if(Files.isSymbolicLink(directory)||Files.isSymbolicLink(directory.getParent())) throw new IOException("Inventory recovery folder must not be a link");
        // Names look like "millis-uuid.json", which the pruning pattern matches, and CREATE_NEW
        // fails rather than overwrite an existing name. Pruning sorts names as text in descending
        // order, keeps the first 100 and deletes the rest, skipping links and names that do not
        // match.
        JsonObject backup=new JsonObject(); backup.addProperty("playerId",edit.playerId().toString()); backup.addProperty("actor",edit.actor()); backup.addProperty("createdAt",System.currentTimeMillis()); backup.addProperty("slot",edit.slot()); backup.addProperty("action",edit.action()); backup.addProperty("format","Paper ItemStack.serializeItemsAsBytes; 0–40 inventory, 41 cursor (read-only)"); backup.addProperty("items",Base64.getEncoder().encodeToString(edit.backup())); String name=System.currentTimeMillis()+"-"+UUID.randomUUID()+".json"; Files.writeString(directory.resolve(name), backup.toString(), StandardCharsets.UTF_8, StandardOpenOption.CREATE_NEW);
        // Keep only the 100 newest recovery copies.
        try(Stream<Path> files=Files.list(directory)){ for(Path file:files.filter(file->file.getFileName().toString().matches("[0-9]+-[a-f0-9-]{36}\\.json")&&!Files.isSymbolicLink(file)).sorted(Comparator.<Path,String>comparing(file->file.getFileName().toString()).reversed()).skip(100).toList()) Files.deleteIfExists(file); }
        return name;
    }
    Map<String,Object> commit(Edit edit,String backupName) throws Exception {
        // Any change to the items, held slot or entity since prepare aborts the edit here, before
        // any slot is written.
        mainThread(); Player player=online(edit.playerId()); if(player.getEntityId()!=edit.entityId()||!fingerprint(player,bytes(contents(player))).equals(edit.expectedHash())) throw new IllegalStateException("Inventory changed while saving its recovery copy. Refresh before editing.");
        // Comparison uses ItemStack equality, so swapping two identical stacks finds no changed
        // slot and writes nothing.
        List<Integer> changed=new ArrayList<>(); for(int i=0;i<41;i++) if(!Objects.equals(edit.before()[i],edit.after()[i])) changed.add(i);
        // Clones are written, so the live inventory shares no stack with the Edit; on failure the
        // before stacks are restored in the same slots and the error is rethrown.
        try{ for(int slot:changed) player.getInventory().setItem(slot,cloneStack(edit.after()[slot])); player.updateInventory(); }
        catch(Exception failure){ for(int slot:changed) player.getInventory().setItem(slot,cloneStack(edit.before()[slot])); player.updateInventory(); throw new IllegalStateException("Inventory update failed and was rolled back.",failure); }
        // The result is a fresh read, so its hash is the one the next edit request must send.
        Map<String,Object> result=read(edit.playerId()); result.put("message","Inventory updated. Recovery copy saved on the server."); result.put("backup",backupName); return result;
    }
}
