/*
 * Runs on the UI handler after a delay and sets pendingLoad back to true, so the live init thread
 * can send another load message.
 */
package galmevel.ishipinsdk.fragments;

final class LiveFlagResetRunnable implements Runnable {
    private LiveInitThread task;

    LiveFlagResetRunnable(LiveInitThread task) {
        this.task = task;
    }

    @Override
    public final void run() {
        task.fragment.pendingLoad.set(true);
    }
}
