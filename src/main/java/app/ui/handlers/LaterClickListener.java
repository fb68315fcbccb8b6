/*
 * Handles the "later" choice of a dialog by passing the activity to its static close method.
 * Unlike the install choice, it saves no preference.
 */
package app.ui.handlers;

import android.content.DialogInterface;

import com.dalviro.btserialmonitor.MainActivity;

public class LaterClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public LaterClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MainActivity.closeFromLaterDialog(this.activity);
    }
}
