/*
 * Covers MainActivity's start-up, menu, dialogs and ads under Robolectric. It also supplies the
 * start, click, menu and prefs helpers that BluetoothTest and Launch share. Two preference files
 * are involved: the activity's own, holding display and connection flags, and Settings, holding
 * the exit promotion state. Each test starts the activity as a user would, acts through a menu
 * item, a back press or a dialog button, then idles the main looper and checks views, toasts and
 * saved values.
 */
package com.dalviro.btserialmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import app.ui.handlers.InterstitialAdHandler;

import com.ironsource.mediationsdk.IronSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Starts MainActivity as a user does, on a phone whose Bluetooth adapter has an address and is on. */
    static ActivityController<MainActivity> start() {
        // Both an address and the enabled flag are needed. Without an address the activity
        // finishes, and without enabling it asks the user to turn Bluetooth on.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setAddress("00:11:22:33:44:55");
        shadowOf(adapter).setEnabled(true);
        // setup runs create, start, postCreate, resume and makes the activity visible, so the
        // toolbar menu exists before any helper looks it up.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    static void click(MainActivity activity, int id) {
        // performIdentifierAction runs the item's action as a tap would. Idling afterwards lets
        // toasts, dialogs and posted work complete.
        menu(activity).performIdentifierAction(id, 0);
        ShadowLooper.idleMainLooper();
    }

    static Menu menu(MainActivity activity) {
        // The menu is read from the AppCompat toolbar that serves as the action bar, found by
        // AppCompat's action_bar id.
        return ((Toolbar) activity.findViewById(androidx.appcompat.R.id.action_bar)).getMenu();
    }

    /** The file that the activity's getPreferences uses. */
    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", Context.MODE_PRIVATE);
    }

    static SharedPreferences settings() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Settings", Context.MODE_PRIVATE);
    }

    @Test
    public void startAppliesSavedSettings() {
        // Theme 2, text size 27, auto scroll off and keep screen on are saved before start, and
        // each must show right after it.
        prefs().edit().putInt("theme", 2).putInt("txtSize", 27).putBoolean("AS", false).putBoolean("KSO", true).commit();
        MainActivity activity = start().get();

        assertEquals(R.style.theme2, activity.getThemeResId());
        assertEquals(27f, activity.readView.getTextSize(), 0.01f);
        assertEquals(27f, activity.sendInput.getTextSize(), 0.01f);
        // Auto scroll off shows as top vertical gravity in the read view.
        assertEquals(Gravity.TOP, activity.readView.getGravity() & Gravity.VERTICAL_GRAVITY_MASK);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // The banner must be the first child of bannerContainer, and start must register a
        // connectivity receiver.
        assertSame(activity.bannerLayout, ((android.view.ViewGroup) activity.findViewById(R.id.bannerContainer)).getChildAt(0));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void startWithoutAdapterAddressFinishes() {
        // No address is set on the shadow adapter, so start shows a toast and finishes.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Bluetooth Unavailable", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void clearEmptiesReadViewAndInput() {
        MainActivity activity = start().get();
        activity.readView.setText("received");
        activity.sendInput.setText("typed");
        click(activity, R.id.option_clear);
        assertEquals("", activity.readView.getText().toString());
        assertEquals("", activity.sendInput.getText().toString());
    }

    @Test
    public void settingsFlipSaveAndShowOnNextStart() {
        MainActivity activity = start().get();
        // Each item is a checkable setting, and one click flips it from its default.
        int[] items = {R.id.prefCAS, R.id.prefAS, R.id.prefKSO, R.id.prefAC, R.id.prefCR, R.id.prefLF};
        for (int id : items)
            click(activity, id);
        // The LF click comes last and gives the latest toast. Earlier toasts are found with
        // showedToast.
        assertEquals("Line Feed char (New line, \\n) will not be added to end of sending string", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowToast.showedToast("Auto connect to the last connected device on start has enabled"));
        assertTrue(ShadowToast.showedToast("Keep Screen On Enabled"));
        assertEquals(Gravity.TOP, activity.readView.getGravity() & Gravity.VERTICAL_GRAVITY_MASK);
        SharedPreferences prefs = prefs();
        // Each default passed to getBoolean is the opposite of the expected value, so an assertion
        // fails if its key was never written.
        assertFalse(prefs.getBoolean("CAS", true));
        assertFalse(prefs.getBoolean("AS", true));
        assertTrue(prefs.getBoolean("KSO", false));
        assertTrue(prefs.getBoolean("AC", false));
        assertTrue(prefs.getBoolean("CR", false));
        assertFalse(prefs.getBoolean("LF", true));

        // A fresh activity reads the saved flags back into the menu checks. The clicks turned CAS,
        // AS and LF off and KSO, AC and CR on.
        Menu menu = menu(start().get());
        boolean[] checked = {false, false, true, true, true, false};
        for (int i = 0; i < items.length; i++)
            assertEquals(checked[i], menu.findItem(items[i]).isChecked());

        // A double tap on the read view flips auto-scroll back on
        long t = SystemClock.uptimeMillis();
        // Two taps 100 ms apart, each a down with an up 10 ms later at the same point, form a
        // double tap.
        for (long at : new long[] {t, t + 100}) {
            activity.readView.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 10, 10, 0));
            activity.readView.dispatchTouchEvent(MotionEvent.obtain(at, at + 10, MotionEvent.ACTION_UP, 10, 10, 0));
        }
        // The first activity had auto scroll turned off by its click, so the double tap turns it
        // back on.
        assertTrue(activity.autoScroll);
        assertEquals("Auto scroll enabled", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void themeItemSavesAndRestartsInTheme() {
        MainActivity activity = start().get();
        // Choosing a theme saves its number, 1 for theme1, finishes the activity and starts
        // MainActivity again. The restart intent is then built to see the new theme applied.
        click(activity, R.id.theme1);
        assertEquals(1, prefs().getInt("theme", 0));
        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        assertEquals(R.style.lightThemeNative, restarted.getThemeResId());
        assertTrue(menu(restarted).findItem(R.id.theme1).isChecked());
    }

    @Test
    public void textSizeItemSetsSavesAndToasts() {
        MainActivity activity = start().get();
        click(activity, R.id.txtSize4);
        // txtSize4 stands for 30. getTextSize is in pixels, which equal sp at Robolectric's
        // default density.
        assertEquals(30f, activity.readView.getTextSize(), 0.01f);
        assertEquals(30f, activity.sendInput.getTextSize(), 0.01f);
        assertEquals(30, prefs().getInt("txtSize", 0));
        assertEquals("Text size changed to 30sp", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutShowsNameVersionIconAndLink() {
        MainActivity activity = start().get();
        click(activity, R.id.option_about);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The title joins the app name and version. The message holds exactly one link, made
        // clickable by LinkMovementMethod.
        assertEquals("BT Serial Monitor v1.0", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertTrue(((ImageView) dialog.findViewById(android.R.id.icon)).getDrawable() != null);
        TextView message = dialog.findViewById(android.R.id.message);
        assertTrue(message.getMovementMethod() instanceof LinkMovementMethod);
        assertEquals(1, ((Spanned) message.getText()).getSpans(0, message.length(), URLSpan.class).length);
    }

    /**
     * Idling after back lets the dialog show, or lets the finish take effect.
     */
    private static void back(MainActivity activity) {
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Works on the latest dialog, so one must already be showing.
     */
    private static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void exitPromotionInstall() {
        MainActivity activity = start().get();
        back(activity);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Install saves notShowPromote, opens the store page and finishes the activity.
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(settings().getBoolean("notShowPromote", false));
        assertEquals("market://details?id=com.example.bluetoothremote", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(activity.isFinishing());

        // "never show" saved: back closes at once
        MainActivity next = start().get();
        // Reset so any dialog found below can only come from this activity.
        ShadowDialog.reset();
        back(next);
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(next.isFinishing());
    }

    @Test
    public void exitPromotionLaterThenEveryFifthPressThenNever() {
        MainActivity activity = start().get();
        back(activity);
        // Later closes the dialog and finishes, but leaves the promotion enabled.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(activity.isFinishing());
        assertFalse(settings().getBoolean("notShowPromote", false));

        // Press 2 closes without the dialog
        ShadowDialog.reset();
        MainActivity second = start().get();
        back(second);
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(second.isFinishing());

        // Press 6 shows it again; Never saves "never show"
        settings().edit().putInt("exitDlgCnt", 5).commit();
        MainActivity sixth = start().get();
        back(sixth);
        press(AlertDialog.BUTTON_NEUTRAL);
        assertTrue(settings().getBoolean("notShowPromote", false));
        assertTrue(sixth.isFinishing());
    }

    /** The app's own interstitial handler, counting what it is shown. */
    static class CountingHandler extends InterstitialAdHandler {
        /**
         * Counts opened callbacks in place of the handler's own handling of them.
         */
        int opened;
        /**
         * When false, a closed ad skips the handler's own close handling, which is where a new ad
         * gets loaded.
         */
        boolean reload = true;

        CountingHandler(MainActivity activity) {
            super(activity);
        }

        @Override
        public void onInterstitialAdOpened() {
            opened++;
        }

        @Override
        public void onInterstitialAdClosed() {
            if (reload)
                super.onInterstitialAdClosed();
        }
    }

    @Test
    public void adsLoadOnNetworkAndShowEveryFourthTrigger() {
        MainActivity activity = start().get();
        CountingHandler handler = new CountingHandler(activity);
        // Replaces the listener the activity set, so ad callbacks reach the counting handler.
        IronSource.setInterstitialListener(handler);
        // A connectivity broadcast makes the activity load the banner and an interstitial.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertTrue(activity.bannerLoaded);
        assertTrue(IronSource.isInterstitialReady());

        // Five triggers open two ads, which fits a show on every fourth trigger counted from the
        // first.
        for (int trigger = 0; trigger < 5; trigger++)
            activity.showInterstitialAd();
        assertEquals(2, handler.opened);
        assertTrue(IronSource.isInterstitialReady()); // the closed one reloaded

        handler.reload = false;
        // Resetting adCounter makes the next trigger one that shows.
        activity.adCounter = 0;
        activity.showInterstitialAd();
        // With reload off, closing the shown ad leaves none ready.
        assertFalse(IronSource.isInterstitialReady());
        activity.showInterstitialAd(); // none ready: a load is asked for
        assertTrue(IronSource.isInterstitialReady());
        // The extra trigger only asked for a load, so the count stays at three.
        assertEquals(3, handler.opened);
    }
}
