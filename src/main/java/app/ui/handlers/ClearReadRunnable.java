/*
 * When run, clears both the received-text view and the send input field through the activity's
 * public views.
 */
package app.ui.handlers;

import com.dalviro.btserialmonitor.MainActivity;

public class ClearReadRunnable implements Runnable {
    public final MainActivity activity;

    public ClearReadRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.readView.setText("");
        this.activity.sendInput.setText("");
    }
}
