package com.wellaren;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;

import com.egyptrail2.R;
import com.wellaren.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric, its host here: MainActivity opens the module named by
 * -Dmodule (else the first) from its menu, and the window is written to target/screenshot.png.
 * Run it with: mvn test -Dtest=Start -Dmodule="Movie & TV"
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        // Runs the activity through resume, with TestApplicationContext as the application.
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Runs the posted work, so the first module's fragment and the menu exist before the menu
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            // Without -Dmodule, getProperty is null and no title matches, so the first module
            // stays.
            if (menu.getItem(i).getTitle().toString().equals(System.getProperty("module"))) {
                menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
            }
        }
        // Lets the new module's fragment transaction commit before drawing.
        shadowOf(Looper.getMainLooper()).idle();

        View window = activity.getWindow().getDecorView();
        // Sized to the laid-out window. The NATIVE graphics mode makes the drawing hold real
        // pixels.
        Bitmap screenshot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screenshot));
        // Relative to the working directory, which is the project root under mvn test.
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
