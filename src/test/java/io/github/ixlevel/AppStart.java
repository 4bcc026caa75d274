package io.github.ixlevel;

import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import io.github.ixlevel.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as Android would and goes through the first run as a new user, printing the texts
 * on screen and writing a PNG of the window to target/start.png. Run it with
 * {@code mvn -B test -Dtest=AppStart [-Dvault=/some/folder]}: without a folder the vault goes into
 * the app's own folder, with one the storage access is granted and the folder is taken through the
 * folder chooser.
 */
@RunWith(AppStart.Runner.class)
@Config(qualifiers = "w1000dp-h700dp")
public class AppStart {
    /** Robolectric with its native graphics, which draw the window, where they are built (not for Linux on Arm). */
    public static class Runner extends RobolectricTestRunner {
        static {
            boolean linuxArm = System.getProperty("os.name").startsWith("Linux") && System.getProperty("os.arch").equals("aarch64");
            if (!linuxArm) System.setProperty("robolectric.graphicsMode", "NATIVE");
        }

        public Runner(Class<?> testClass) throws org.junit.runners.model.InitializationError {
            super(testClass);
        }
    }

    @Test
    public void start() throws Exception {
        MainActivity activity = firstRun(System.getProperty("vault", ""), true).get();
        File png = new File("target/start.png");
        png.getParentFile().mkdirs();
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Bild des Fensters: " + png.getAbsolutePath());
    }

    /** The first run: the storage screen, then the app folder or, with [vault], the folder chooser. */
    public static ActivityController<MainActivity> firstRun(String vault, boolean print) {
        // The device's shared storage; a vault folder given stands in for it.
        ShadowEnvironment.addExternalDir("sdcard");
        if (!vault.isEmpty()) ShadowEnvironment.setExternalStorageDirectory(Paths.get(vault));
        // A new user has not allowed all-files access yet.
        allFilesAccess(AppOpsManager.MODE_ERRORED);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        show(activity, "Erster Start", print);
        if (vault.isEmpty()) {
            click(activity, "Ohne Zugriff: Ablage im App-Ordner");
        } else {
            click(activity, "Zugriff erlauben");
            // The user allows all-files access in the system settings and comes back.
            allFilesAccess(AppOpsManager.MODE_ALLOWED);
            controller.pause().resume();
            show(activity, "Nach dem Erlauben", print);
            click(activity, "Ordner w\u00e4hlen\u2026");
            show(activity, "Ordnerwahl", print);
            click(activity, "Diesen Ordner verwenden");
        }
        show(activity, "Ablage offen", print);
        return controller;
    }

    static void allFilesAccess(int mode) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
            app.getApplicationInfo().uid, app.getPackageName(), mode);
    }

    /** Runs what is due on the main thread, then prints the texts of the window and its open dialogs. */
    public static List<String> show(MainActivity activity, String heading, boolean print) {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> texts = new ArrayList<>();
        for (View root : roots(activity)) collect(root, texts);
        if (print) {
            System.out.println("== " + heading);
            for (String t : texts) System.out.println("  " + t.replace("\n", "\n  "));
        }
        return texts;
    }

    /** Clicks the shown view with this text or description, in the open dialogs first. */
    public static void click(MainActivity activity, String text) {
        List<View> roots = roots(activity);
        click(roots.subList(1, roots.size()), text, roots.get(0));
    }

    /** Clicks the shown view with this text or description inside the given views. */
    public static void click(List<View> dialogs, String text, View root) {
        List<View> all = new ArrayList<>();
        for (int i = dialogs.size() - 1; i >= 0; i--) views(dialogs.get(i), all);
        views(root, all);
        for (View v : all) {
            CharSequence label = v instanceof TextView ? ((TextView) v).getText() : v.getContentDescription();
            if (label != null && text.contentEquals(label) && v.isShown()) {
                // A row of a list is clicked through its list, as a tap on it would.
                View row = v;
                while (row.getParent() instanceof View && !(row.getParent() instanceof AdapterView)) row = (View) row.getParent();
                if (row.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) row.getParent();
                    int position = list.getPositionForView(row);
                    list.performItemClick(row, position, list.getItemIdAtPosition(position));
                } else {
                    v.performClick();
                }
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // A list row scrolled out of sight is picked by its item, as scrolling to it and tapping would.
        for (View v : all) {
            if (!(v instanceof AdapterView) || !v.isShown()) continue;
            AdapterView<?> list = (AdapterView<?>) v;
            for (int i = 0; i < list.getCount(); i++) {
                if (text.equals(String.valueOf(list.getItemAtPosition(i)))) {
                    list.performItemClick(null, i, list.getItemIdAtPosition(i));
                    shadowOf(Looper.getMainLooper()).idle();
                    return;
                }
            }
        }
        throw new AssertionError("nicht auf dem Bildschirm: " + text);
    }

    public static List<View> roots(MainActivity activity) {
        List<View> roots = new ArrayList<>();
        roots.add(activity.getWindow().getDecorView());
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) roots.add(d.getWindow().getDecorView());
        }
        return roots;
    }

    public static void views(View v, List<View> out) {
        out.add(v);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) views(g.getChildAt(i), out);
        }
    }

    static void collect(View root, List<String> texts) {
        List<View> all = new ArrayList<>();
        views(root, all);
        for (View v : all) {
            if (v instanceof TextView && v.isShown()) {
                String t = ((TextView) v).getText().toString();
                if (!t.isEmpty()) texts.add(t);
            }
        }
    }
}
