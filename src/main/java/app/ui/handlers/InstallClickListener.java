/*
 * Handles the install choice of a promotion dialog. It stores the "notShowPromote" flag, opens the
 * store listing, and then hands control to the activity's static close method.
 */
package app.ui.handlers;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.dalviro.btserialmonitor.MainActivity;

public class InstallClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final SharedPreferences.Editor editor;

    public InstallClickListener(MainActivity activity, SharedPreferences.Editor editor) {
        this.activity = activity;
        this.editor = editor;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.editor.putBoolean("notShowPromote", true);
        // commit writes synchronously, so the flag is saved before the store opens and before the
        // activity's close method runs.
        this.editor.commit();
        try {
            this.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.bluetoothremote")));
        } catch (ActivityNotFoundException e) {
            this.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + "com.example.bluetoothremote")));
        }
        MainActivity.closeFromInstallDialog(this.activity);
    }
}
