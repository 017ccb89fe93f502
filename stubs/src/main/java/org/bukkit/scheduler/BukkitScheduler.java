// Stand-in for the Paper API: runs tasks on the server thread or on a pool off it.
package org.bukkit.scheduler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public final class BukkitScheduler {
    private final ExecutorService main, async = Executors.newCachedThreadPool(task -> daemon(task, "Async task"));
    private final AtomicInteger pending = new AtomicInteger();
    public BukkitScheduler(ExecutorService main) { this.main = main; }
    public static Thread daemon(Runnable task, String name) { Thread thread = new Thread(task, name); thread.setDaemon(true); return thread; }
    public void runTask(Object plugin, Runnable task) { run(main, task); }
    public void runTaskAsynchronously(Object plugin, Runnable task) { run(async, task); }
    // A failing task is logged, as the server does, and the thread keeps serving.
    private void run(ExecutorService on, Runnable task) { pending.incrementAndGet(); on.execute(() -> { try { task.run(); } catch (RuntimeException failure) { failure.printStackTrace(); } finally { pending.decrementAndGet(); } }); }
    // A task counts until it ends, so one that it schedules is counted first.
    public void awaitIdle() throws InterruptedException { while (pending.get() > 0) Thread.sleep(10); }
}
