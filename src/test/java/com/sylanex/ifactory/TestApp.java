package com.sylanex.ifactory;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.squareup.picasso.PicassoProvider;
import com.sylanex.ifactory.util.SharedValue;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

// What the job tests share: a signed-in session as MainActivity leaves it, the device permissions the
// module buttons ask for, and waiting for the background syncs and the main looper.
public final class TestApp {

    private TestApp() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    // The admin of account "acc-1", whose user id is the account's e-mail.
    public static SharedValue admin() {
        SharedValue shared = new SharedValue(app());
        shared.setValue("account_id", "acc-1");
        shared.setValue("userEmail", "acc-1");
        shared.setValue("userID", "acc-1");
        shared.setValue("inspector", "Alex Admin");
        shared.setValue("admin", "admin");
        shared.setBoolean("skipLogin", true);
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.POST_NOTIFICATIONS);
        forgetFileRoots();
        // On a device the system creates Picasso's provider, which hands Picasso the context; the host does not.
        Robolectric.setupContentProvider(PicassoProvider.class);
        return shared;
    }

    // The FileProvider keeps the folders of the first test's data directory; each test has its own.
    public static void forgetFileRoots() {
        try {
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    public static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(app(), type));
    }

    // The intent of the activity that next(...) built last.
    public static Intent started;

    // The activity that the given one started last, built and shown as the system would.
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("expected " + type.getName() + " but started " + intent);
        }
        started = intent;
        return start(type, intent);
    }

    // Hands the result that "from" set back to "to", which started it last through next(...).
    public static void back(Activity to, Activity from) {
        shadowOf(to).receiveResult(started, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Waits for the sync dialog that a screen has just shown to close, which it does once its syncs
    // have ended.
    public static void synced() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        waitFor(() -> !dialog.isShowing());
    }

    // Waits up to thirty seconds for work on background threads, running the main looper meanwhile.
    public static void waitFor(BooleanSupplier condition) {
        long end = System.nanoTime() + 30_000_000_000L;
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
    }

    // Lets the syncs an earlier test left running reach the backend before it is emptied.
    public static void settle() {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            boolean busy = false;
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (thread.getName().startsWith("pool-") && thread.getState() != Thread.State.WAITING) {
                    busy = true;
                }
            }
            if (!busy) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
