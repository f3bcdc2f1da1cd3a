/*
 * Launches the home screen under Robolectric and prints its toolbar title, the text of its four
 * category tiles and each drawer entry, marking entries that are hidden. It then draws the whole
 * window into a bitmap and writes that bitmap as a PNG. The texts helper flattens a tile's view
 * tree into one string, so a tile's label prints the same however deeply its layout nests it.
 */
package com.talverel.dev.easybackup;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: Robolectric, as the host, launches the home screen; this prints what it shows and
 * saves a picture of it as target/home.png. Run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // setupActivity drives the activity through create, start and resume, so its views exist
        // and are laid out before they are read.
        MainBackupActivity home = Robolectric.setupActivity(MainBackupActivity.class);
        System.out.println("Title:  " + ((TextView) home.findViewById(R.id.toolbar_title)).getText());
        for (int id : new int[]{R.id.category_contact, R.id.category_playlist, R.id.category_dictionary, R.id.category_apps}) {
            System.out.println("Tile:   " + texts(home.findViewById(id)));
        }
        Menu menu = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            // Only hidden entries get the marker appended; a visible entry prints its title alone.
            System.out.println("Drawer: " + menu.getItem(i).getTitle() + (menu.getItem(i).isVisible() ? "" : " (hidden: no memory card)"));
        }
        View root = home.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, and native graphics mode is what lets
        // the draw below produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Try-with-resources closes the stream even if compress throws.
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Concatenates, depth first and with no separator, the text of every TextView under the view.
     * A tile holding "Contacts" and "Backup" yields "ContactsBackup". A view that is neither a
     * TextView nor a ViewGroup yields an empty string.
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }
}
