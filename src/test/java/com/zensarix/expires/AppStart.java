package com.zensarix.expires;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.zensarix.expires.object.ItemBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Starts the app under Robolectric as Android does: the launcher activity of the manifest, with
 * the store holding the items of the file named by -Ditems (one ItemBase.toString line each), and
 * prints what the list shows. README gives the command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Expirations app = (Expirations) RuntimeEnvironment.getApplication();
        String items = System.getProperty("items");
        // Without -Ditems the store starts empty and the list shows 0 items.
        if (items != null && !items.isEmpty()) {
            for (String line : Files.readAllLines(Paths.get(items))) {
                // Blank lines are skipped. Each other line must be in the form that
                // ItemBase.toString writes.
                if (!line.isBlank()) {
                    app.getDatabaseHelper().addItem(ItemBase.fromString(line));
                }
            }
        }
        // The launcher is read from the manifest, so a change there is followed here.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Runs the work that the store and the activity posted, so the rows exist before printing.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("== " + activity.getTitle() + " (" + launcher.getSimpleName() + ")");
        RecyclerView list = TestSupport.list(activity);
        for (String row : TestSupport.rows(list)) {
            System.out.println(row);
        }
        System.out.println("== " + list.getAdapter().getItemCount() + " item(s)");
    }
}
