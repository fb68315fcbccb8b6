package app.ui.handlers;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.dalviro.btserialmonitor.MainActivity;

public class NeverClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final SharedPreferences.Editor editor;

    public NeverClickListener(MainActivity activity, SharedPreferences.Editor editor) {
        this.activity = activity;
        this.editor = editor;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Same key as the install choice; commit writes synchronously, so the flag is stored
        // before closeFromNeverDialog runs.
        this.editor.putBoolean("notShowPromote", true);
        this.editor.commit();
        MainActivity.closeFromNeverDialog(this.activity);
    }
}
