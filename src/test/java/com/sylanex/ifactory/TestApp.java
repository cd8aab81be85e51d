package com.sylanex.ifactory;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import androidx.core.content.FileProvider;

import com.squareup.picasso.PicassoProvider;
import com.sylanex.ifactory.util.SharedValue;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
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

    // A gallery photo as newer devices hand it over: the media store gives its name but no file path.
    public static Uri galleryPhoto() throws IOException {
        try (OutputStream out = new FileOutputStream(new File(app().getFilesDir(), "gallery.jpg"))) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        return MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath("9").build();
    }

    public static class Gallery extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA, OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[]{null, "photo.jpg"});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            return ParcelFileDescriptor.open(new File(getContext().getFilesDir(), "gallery.jpg"), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
