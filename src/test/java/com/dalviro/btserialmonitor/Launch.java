/*
 * Starts MainActivity as the other tests do and dumps what the screen holds for a person to read.
 * It prints the title, the tree of visible views with their id names and texts, and the toolbar
 * menu with a mark on items that have submenus. It then draws the decor view into a PNG. NATIVE
 * graphics mode makes draw produce real pixels rather than a blank bitmap.
 */
package com.dalviro.btserialmonitor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: Robolectric as the host, on a phone whose Bluetooth adapter has an address and is
 * on. Prints what the screen holds and draws it to target/screen.png. Not a test: run it with the
 * README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    @Test
    public void start() throws Exception {
        MainActivity activity = MainActivityTest.start().get();
        // Runs pending main-thread work so layout and posted updates are done before anything is
        // printed or drawn.
        ShadowLooper.idleMainLooper();

        System.out.println("Title: " + activity.getTitle());
        print(activity.getWindow().getDecorView(), "");
        Menu menu = MainActivityTest.menu(activity);
        for (int i = 0; i < menu.size(); i++)
            System.out.println("Menu: " + menu.getItem(i).getTitle() + (menu.getItem(i).hasSubMenu() ? " >" : ""));

        View root = activity.getWindow().getDecorView();
        // Sized to the laid-out decor view. A width or height of zero would make createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the target folder must already exist
        // or the stream fails to open.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Drawn to target/screen.png");
    }

    private static void print(View view, String indent) {
        // Invisible and gone views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE)
            return;
        // Views with no positive id print an empty name.
        String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + " " + name + text);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
    }
}
