/*
 * When run, clears only the send input field and leaves the received text in the read view as it
 * is.
 */
package app.ui.handlers;

import com.dalviro.btserialmonitor.MainActivity;

public class ClearSendRunnable implements Runnable {
    public final MainActivity activity;

    public ClearSendRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.sendInput.setText("");
    }
}
