// Part of the stand-in Paper 1.20.4 server (stubs/, see README): not the real API.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/** Sync tasks run as the server ticks; async tasks on a background thread. */
public class StandinScheduler implements BukkitScheduler {
    private final List<Task> tasks = new ArrayList<>();
    /**
     * Async tasks run one at a time on this single thread, whereas CraftBukkit runs them on a pool
     * of threads.
     */
    private ExecutorService async = Executors.newSingleThreadExecutor();
    private long currentTick;
    private int nextId = 1;

    private final class Task implements BukkitTask {
        final int id;
        final Plugin owner;
        final Runnable runnable;
        final long period;
        final boolean sync;
        long nextRun;
        volatile boolean cancelled;

        Task(Plugin owner, Runnable runnable, long delay, long period, boolean sync) {
            this.id = nextId++;
            this.owner = owner;
            this.runnable = runnable;
            this.nextRun = currentTick + Math.max(delay, 1);
            this.period = period;
            this.sync = sync;
        }

        @Override public int getTaskId() { return id; }
        @Override public Plugin getOwner() { return owner; }
        @Override public boolean isSync() { return sync; }
        @Override public boolean isCancelled() { return cancelled; }
        @Override public void cancel() { cancelTask(id); }
    }

    private synchronized BukkitTask add(Plugin plugin, Runnable r, long delay, long period) {
        Task task = new Task(plugin, r, delay, period, true);
        tasks.add(task);
        return task;
    }

    @Override public BukkitTask runTask(Plugin plugin, Runnable task) { return add(plugin, task, 0, -1); }
    @Override public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) { return add(plugin, task, delay, -1); }
    @Override public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) { return add(plugin, task, delay, period); }

    @Override
    public synchronized BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        Task t = new Task(plugin, task, 0, -1, false);
        async.execute(() -> {
            if (!t.cancelled) task.run();
        });
        return t;
    }

    @Override
    public synchronized void cancelTask(int taskId) {
        tasks.removeIf(t -> {
            if (t.id == taskId) t.cancelled = true;
            return t.cancelled;
        });
    }

    @Override
    public synchronized void cancelTasks(Plugin plugin) {
        tasks.removeIf(t -> {
            if (t.owner == plugin) t.cancelled = true;
            return t.cancelled;
        });
    }

    /** One tick: runs every sync task that is due, in the order they were scheduled. */
    public void tick() {
        List<Task> due;
        synchronized (this) {
            currentTick++;
            due = tasks.stream().filter(t -> t.nextRun <= currentTick).toList();
        }
        for (Task t : due) {
            if (t.cancelled) continue;
            try {
                t.runnable.run();
            } catch (RuntimeException e) {
                t.owner.getLogger().log(java.util.logging.Level.WARNING, "Task #" + t.id + " generated an exception", e);
            }
            synchronized (this) {
                // A period of 0 makes a timer run once and be removed here, whereas the Bukkit
                // scheduler treats a period of 0 as 1 and repeats every tick.
                if (t.period > 0) t.nextRun = currentTick + t.period;
                else tasks.remove(t);
            }
        }
    }

    /** Waits for the async tasks handed in so far to finish. */
    public void awaitAsync() throws InterruptedException {
        ExecutorService old;
        synchronized (this) {
            old = async;
            async = Executors.newSingleThreadExecutor();
        }
        old.shutdown();
        old.awaitTermination(30, TimeUnit.SECONDS);
    }

    /** Lets the async tasks handed in so far finish, as a server does at stop. */
    void shutdown() {
        try {
            awaitAsync();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
