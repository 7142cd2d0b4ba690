/*
 * Stand-in implementation of the Bukkit API's BukkitScheduler: delayed tasks run when the server
 * time is advanced past their tick (console line "tick <n>"), in tick order, then in the order
 * they were scheduled. A task's exception is logged.
 */
package standin;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;

public class StandInScheduler implements BukkitScheduler {

    private record Task(int id, Plugin plugin, Runnable runnable, long tick) {
    }

    private final StandInServer server;
    private final List<Task> tasks = new ArrayList<Task>();
    private long time;
    private int nextId = 1;

    StandInScheduler(StandInServer server) {
        this.server = server;
    }

    /** A delay under one tick runs on the next tick. */
    @Override
    public int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay) {
        int id = nextId++;
        tasks.add(new Task(id, plugin, task, time + Math.max(1, delay)));
        return id;
    }

    /** The server time in ticks. */
    public long getTime() {
        return time;
    }

    /** Advances the time by the ticks, running the tasks that fall due, in order. */
    public void advance(long ticks) {
        long end = time + ticks;
        while (true) {
            Task next = null;
            for (Task task : tasks) {
                if (task.tick() <= end && (next == null || task.tick() < next.tick())) {
                    next = task;
                }
            }
            if (next == null) {
                break;
            }
            tasks.remove(next);
            time = Math.max(time, next.tick());
            if (next.plugin().isEnabled()) {
                try {
                    next.runnable().run();
                } catch (Throwable e) {
                    server.logThrowable("[Server] ", "Task #" + next.id() + " of " + next.plugin().getName()
                            + " threw an exception", e);
                }
            }
        }
        time = end;
    }

    /** Drops the tasks of the plug-in. */
    void cancelTasks(Plugin plugin) {
        tasks.removeIf(task -> task.plugin() == plugin);
    }
}
