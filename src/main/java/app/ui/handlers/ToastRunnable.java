/*
 * When run, appends the given text to the activity's read view, keeping the earlier text rather
 * than replacing it.
 */
package app.ui.handlers;

import com.dalviro.btserialmonitor.MainActivity;

public class ToastRunnable implements Runnable {
    public final MainActivity activity;
    public final CharSequence text;

    public ToastRunnable(MainActivity activity, CharSequence text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public void run() {
        this.activity.readView.append(this.text);
    }
}
