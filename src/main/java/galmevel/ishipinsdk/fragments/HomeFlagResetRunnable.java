/*
 * Runs on the UI handler after a delay and sets pendingReconnect back to true, so the home init
 * thread can send another load message.
 */
package galmevel.ishipinsdk.fragments;

final class HomeFlagResetRunnable implements Runnable {
    private HomeInitThread task;
    
    HomeFlagResetRunnable(HomeInitThread task) {
	this.task = task;
    }
    
    @Override
    public final void run() {
        task.fragment.pendingReconnect.set(true);
    }
}
