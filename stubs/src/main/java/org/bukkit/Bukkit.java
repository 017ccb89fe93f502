// Stand-in for the Paper API: the online players and the one server thread.
package org.bukkit;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    private static final Map<UUID, Player> players = new ConcurrentHashMap<>();
    private static volatile Thread primary;
    private static final BukkitScheduler scheduler = new BukkitScheduler(Executors.newSingleThreadExecutor(task -> primary = BukkitScheduler.daemon(task, "Server thread")));
    private Bukkit() {}
    public static Player getPlayer(UUID id) { return players.get(id); }
    /**
     * Players never leave here; adding one with a used UUID takes the old one offline.
     */
    public static void addPlayer(Player player) { players.put(player.getUniqueId(), player); }
    public static boolean isPrimaryThread() { return Thread.currentThread() == primary; }
    public static BukkitScheduler getScheduler() { return scheduler; }
}
