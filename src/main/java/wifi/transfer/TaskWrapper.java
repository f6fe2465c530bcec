/*
 * Runnable that delegates run() to the wrapped task; a null task throws NullPointerException when
 * run.
 */
package wifi.transfer;

public class TaskWrapper implements Runnable {

    public final Runnable task;

    public TaskWrapper(Runnable task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.run();
    }
}
