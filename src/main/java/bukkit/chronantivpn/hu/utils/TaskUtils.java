package bukkit.chronantivpn.hu.utils;

import bukkit.chronantivpn.hu.Main;

import org.bukkit.Bukkit;

/**
 * The plugin's scheduler: Bukkit's, or Folia's global and async schedulers when Main.CHECK_FOLIA.
 */
public class TaskUtils {

    private final Main main;

    public TaskUtils(Main main) {
        if ((this.main = main) == null) {
            ShutdownUtils.shutdown();
            throw new NullPointerException("TaskUtils class failed to load!");
        }
    }

    public void runTaskAsynchronously(Runnable task) {
        if (Main.CHECK_FOLIA) Bukkit.getAsyncScheduler().runNow(main, scheduledTask -> task.run());
        else main.SCHEDULER.runTaskAsynchronously(main, task);
    }

    /**
     * False when the plugin is disabled, so the task could not be scheduled.
     */
    public boolean runTaskSynchronously(Runnable task) {
        if (!main.isEnabled()) return false;
        if (Main.CHECK_FOLIA) Bukkit.getGlobalRegionScheduler().execute(main, task);
        else main.SCHEDULER.runTask(main, task);
        return true;
    }

    public void cancelAllTasks() {
        if (Main.CHECK_FOLIA) {
            Bukkit.getAsyncScheduler().cancelTasks(main);
            Bukkit.getGlobalRegionScheduler().cancelTasks(main);
        } else main.SCHEDULER.cancelTasks(main);
    }
}
