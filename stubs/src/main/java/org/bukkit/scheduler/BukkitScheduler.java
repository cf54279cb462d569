// Paper API stand-in: repeating tasks, run by the server's ticks.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
    private final List<Runnable> tasks = new ArrayList<>();
    private final List<long[]> nextRunAndPeriod = new ArrayList<>();
    private long currentTick;

    public void runTaskTimer(JavaPlugin plugin, Runnable task, long delay, long period) {
        tasks.add(task);
        nextRunAndPeriod.add(new long[] {currentTick + delay, period});
    }

    /** Host side: one server tick, running the tasks that are due. */
    public void tick() {
        currentTick++;
        for (int i = 0; i < tasks.size(); i++) {
            long[] timing = nextRunAndPeriod.get(i);
            if (timing[0] <= currentTick) {
                timing[0] += timing[1];
                tasks.get(i).run();
            }
        }
    }
}
