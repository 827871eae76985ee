package com.brisanor.android.ve;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import contentserver.ContentServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start: runs the content-server stand-in, builds the Application from the manifest
 * in Robolectric, starts the launcher activity, then plays the steps of -Dve.do (separated by
 * ';': "tap:<text or menu title>[#n]" (the n-th view showing that text), "type:<text>" into the first
 * empty field, "wait:<seconds>",
 * "back"). After each step it prints what the screen shows and saves a screenshot
 * (target/start-<step>.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class StartApp {

    /**
     * The activity in front. It is replaced on every open, so steps after a navigation act on the
     * new screen.
     */
    private Activity activity;

    public static void main(String[] args) throws Exception {
        // Serves stubs/server/data in place rather than a temporary copy as ServerTestCase does.
        // The property is set before runClasses so the Application that Robolectric builds reads
        // it.
        ContentServer server = ContentServer.start(0, Paths.get("stubs/server/data"));
        System.setProperty("ve.baseUrl", server.baseUrl());
        System.out.println("[start] content server: " + server.baseUrl());
        Result result = JUnitCore.runClasses(StartApp.class);
        // Failures are only printed here; the exit code below carries the outcome.
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        server.stop();
        // Robolectric leaves non-daemon threads running
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("[start] application: " + app.getClass().getName());
        // The launcher intent is resolved from the app's own manifest, so the manifest's launcher
        // activity is the first screen, and show(0) writes target/start-0.png.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        open(launch);
        show(0);
        // Empty steps are skipped but keep their index, so numbering follows position: with ve.do
        // "tap:Login;;back" the screenshots are start-0, start-1 and start-3. Without ve.do the
        // split yields one empty step, so only start-0 is written.
        String[] steps = System.getProperty("ve.do", "").split(";");
        for (int i = 0; i < steps.length; i++) {
            String step = steps[i].trim();
            if (step.isEmpty()) {
                continue;
            }
            System.out.println("[start] step " + (i + 1) + ": " + step);
            play(step);
            settle(1500);
            Intent next;
            // Drains every activity the step asked to start, in order; opening one may start
            // another, which the same loop picks up. Intents that resolve outside the app's
            // package, or to nothing, are only printed.
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                ResolveInfo info = app.getPackageManager().resolveActivity(next, 0);
                if (info != null && info.activityInfo.packageName.equals(app.getPackageName())) {
                    open(next);
                } else {
                    System.out.println("[start] intent to another app: " + next);
                }
            }
            show(i + 1);
        }
    }

    /**
     * Builds the resolved activity class with the intent attached, runs it through setup (create,
     * start, resume, visible), then lets pending work run for 1.5 seconds.
     */
    private void open(Intent intent) throws Exception {
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        activity = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), intent)
                .setup().get();
        settle(1500);
    }

    private void play(String step) {
        // The argument is everything after the first colon, so "type:a:b" types "a:b"; "back" has
        // no argument.
        String argument = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
        if (step.startsWith("tap:")) {
            int occurrence = 1;
            // A trailing #n picks the n-th match, counting from 1: "tap:Read#2" gives argument
            // "Read" and occurrence 2.
            if (argument.matches(".*#\\d+")) {
                occurrence = Integer.parseInt(argument.substring(argument.lastIndexOf('#') + 1));
                argument = argument.substring(0, argument.lastIndexOf('#'));
            }
            List<View> found = new ArrayList<>();
            find(root(), argument, found);
            // Too few matches yields null, which falls through to the options menu with the #n
            // part already stripped.
            View view = found.size() >= occurrence ? found.get(occurrence - 1) : null;
            if (view != null) {
                // Labels are often not clickable themselves, so the click goes to the nearest
                // clickable ancestor. The climb stops at the window's root view, which is clicked
                // even if it is not clickable.
                while (!view.isClickable() && view.getParent() instanceof View) {
                    view = (View) view.getParent();
                }
                view.performClick();
                return;
            }
            // Only visible items count, and titles are compared ignoring case. A match is
            // dispatched to the activity as a menu selection, not as a click on a menu view.
            Menu menu = shadowOf(activity).getOptionsMenu();
            for (int i = 0; menu != null && i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                if (item.isVisible() && argument.equalsIgnoreCase(String.valueOf(item.getTitle()))) {
                    activity.onOptionsItemSelected(item);
                    return;
                }
            }
            throw new IllegalArgumentException("nothing to tap named " + argument);
        } else if (step.startsWith("type:")) {
            // Fills the first empty, visible EditText in view-tree order, so consecutive type
            // steps fill successive empty fields.
            EditText field = emptyField(root());
            if (field == null) {
                throw new IllegalArgumentException("no empty field");
            }
            field.setText(argument);
        } else if (step.startsWith("wait:")) {
            // Seconds may be fractional: "wait:2.5" runs the looper for 2500 ms.
            settle((long) (Double.parseDouble(argument) * 1000));
        } else if (step.equals("back")) {
            activity.onBackPressed();
        } else {
            throw new IllegalArgumentException("unknown step " + step);
        }
    }

    /** The showing dialog's window if there is one, else the activity's. */
    private View root() {
        // Only a dialog that is still showing counts; a dismissed latest dialog falls back to the
        // activity's window.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            return dialog.getWindow().getDecorView();
        }
        return activity.getWindow().getDecorView();
    }

    /**
     * Walks depth-first and collects matches in tree order; an invisible or gone view hides its
     * whole subtree. EditTexts are excluded so typed input never matches a tap, and the whole text
     * must match, ignoring case.
     */
    private static void find(View view, String text, List<View> found) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && !(view instanceof EditText) && text.equalsIgnoreCase(((TextView) view).getText().toString())) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), text, found);
            }
        }
    }

    /**
     * Returns the first match in depth-first order, or null. It checks only the field's own
     * visibility.
     */
    private static EditText emptyField(View view) {
        if (view instanceof EditText && view.getVisibility() == View.VISIBLE && ((EditText) view).getText().length() == 0) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = emptyField(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Runs the main looper for a while, so answers from the stand-in arrive. */
    private static void settle(long millis) {
        // The do-while idles the looper at least once, even for zero milliseconds. It sleeps 20 ms
        // between rounds so background threads can post their results, and an interrupt ends it
        // early.
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        } while (System.currentTimeMillis() < end);
    }

    private void show(int step) throws Exception {
        // Texts come from the front window (a showing dialog if there is one), while menu titles
        // and the base screenshot always come from the activity.
        System.out.println("[start] screen of " + activity.getClass().getSimpleName() + ":");
        View root = root();
        printTexts(root);
        Menu menu = shadowOf(activity).getOptionsMenu();
        for (int i = 0; menu != null && i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) {
                System.out.println("  menu: " + menu.getItem(i).getTitle());
            }
        }
        // The screenshot starts from the activity's window, and a dialog's window is drawn
        // separately and centred on it. For example, a 600-pixel-wide dialog on a 720-pixel-wide
        // decor is placed 60 pixels from the left.
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        if (root != decor) {
            Bitmap dialog = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(dialog));
            new Canvas(bitmap).drawBitmap(dialog, (decor.getWidth() - root.getWidth()) / 2f, (decor.getHeight() - root.getHeight()) / 2f, null);
        }
        // The target folder must already exist, since FileOutputStream does not create
        // directories.
        String file = "target/start-" + step + ".png";
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[start] screenshot: " + file);
    }

    /**
     * Prints every visible TextView that has text, with its simple class name; Buttons and
     * EditTexts are included because they are TextViews. Invisible subtrees are skipped, as in
     * find.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
