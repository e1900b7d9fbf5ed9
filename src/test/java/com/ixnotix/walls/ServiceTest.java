/*
 * Each Robolectric test gets its own folder of sample images, served over HTTP by a local
 * WallpaperService, with the app pointed at that server; after the test the server is stopped and
 * the ImageLoader singleton is destroyed. Subclasses drive the app on the main looper with click
 * and waitFor, and find dialogs by their message. They steer the server by deleting images or
 * rewriting its settings file, which it rereads on every request.
 */
package com.ixnotix.walls;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.android.api.ApiHelper;
import com.android.utils.AppUtils;
import com.ixnotix.hd.wallpapers.R;
import com.ixnotix.walls.stubs.WallpaperService;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Starts the wallpaper service stand-in over a copy of the sample wallpapers, points the app at it and mounts storage. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServiceTest {
    /**
     * JUnit creates this root before each test and deletes it afterwards, so every test starts
     * with an empty wallpapers folder.
     */
    @Rule public TemporaryFolder temp = new TemporaryFolder();
    protected Context app;
    protected File folder;
    protected WallpaperService service;

    @Before
    public void startService() throws Exception {
        app = RuntimeEnvironment.getApplication();
        folder = temp.newFolder("wallpapers");
        // The path is resolved against the working directory of the test run. It must exist and
        // hold at least wallpaperCount() files, or samples is null or samples[i] throws.
        File[] samples = new File("stubs/wallpapers").listFiles();
        // Subclasses that override wallpaperCount() copy only that many samples, so the server
        // lists fewer images.
        for (int i = 0; i < wallpaperCount(); i++) {
            Files.copy(samples[i].toPath(), new File(folder, samples[i].getName()).toPath());
        }
        // Port 0 lets the OS pick a free port, and getUrl() reports the port actually bound, so
        // parallel or repeated runs never clash.
        service = new WallpaperService(folder, 0).start();
        // The stored URL ends in '/', so the app can append request paths such as images or
        // image?id=1 directly.
        AppUtils.putString(app, ApiHelper.PREF_SERVICE_URL, service.getUrl());
        // Set to false so the dashboard skips the image-quality dialog on launch; SettingsTest
        // sets it to true to get that dialog.
        AppUtils.putBoolean(app, "APP_IMAGE_QUALITY", false);
        // A device's storage: Robolectric's reports none mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * With 30 images and 12 per page, page 2 starts at id 13 and a third page holds 6.
     */
    protected int wallpaperCount() {
        return 30;
    }

    @After
    public void stopService() {
        service.stop();
        // ImageLoader is process-wide, so destroying it lets the next test set it up again against
        // its own server.
        ImageLoader.getInstance().destroy();
    }

    /** The system's media scanner, answering each scan with a content Uri; Robolectric's never answers. */
    @Implements(MediaScannerConnection.class)
    public static class AnsweringScanner {
        static final Uri CONTENT = Uri.parse("content://media/external/images/media/1");
        /**
         * Holds the last path handed to scanFile. It is static so a test can read it after the
         * app's call, and it is not cleared between tests here.
         */
        static String scanned;

        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] types,
                MediaScannerConnection.OnScanCompletedListener listener) {
            // Only the first path is recorded and answered; any further paths are ignored.
            scanned = paths[0];
            // The callback runs synchronously, before scanFile returns, on the caller's thread.
            listener.onScanCompleted(paths[0], CONTENT);
        }
    }

    /** The dashboard as the launcher starts it, once page 1 has loaded. */
    protected static DashboardActivity launchDashboard() throws InterruptedException {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // The wait ends when all twelve thumbnails are tagged, which means the whole first page
        // has come back from the server; otherwise waitFor fails the test.
        waitFor(() -> tagged(dashboard) == 12);
        return dashboard;
    }

    /** How many of the twelve thumbnails hold a wallpaper. */
    protected static int tagged(Activity activity) {
        int count = 0;
        for (int id : new int[]{R.id.image01, R.id.image02, R.id.image03, R.id.image04, R.id.image05, R.id.image06,
                R.id.image07, R.id.image08, R.id.image09, R.id.image10, R.id.image11, R.id.image12}) {
            // Any non-null tag counts; what the tag holds is not checked.
            count += activity.findViewById(id).getTag() == null ? 0 : 1;
        }
        return count;
    }

    protected static void grantStorage() {
        // Grants WRITE_EXTERNAL_STORAGE to the application, so the app's permission checks pass in
        // tests that call this.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The shown dialog whose message is this text, or null. */
    protected static AlertDialog shownWithText(String text) {
        // getShownDialogs keeps dismissed dialogs too, so isShowing filters down to open ones; the
        // earliest one shown wins.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && hasMessage(dialog, text)) {
                // The cast throws if the matching dialog is not a support AlertDialog.
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    protected static boolean hasMessage(Dialog dialog, String text) {
        TextView message = dialog.findViewById(android.R.id.message);
        // False when the dialog has no standard message view. The text must match exactly, with no
        // trimming.
        return message != null && text.equals(message.getText().toString());
    }

    /** Takes the sample wallpapers from number first on out of the service. */
    protected void removeWallpapersFrom(int first) {
        // Deletes wallpaperNN.jpg for ids first through wallpaperCount(); for example, first 13
        // with 30 images leaves only one page of 12. The assert fails if a file of that name is
        // missing, so the samples must be named this way.
        for (int id = first; id <= wallpaperCount(); id++) {
            assertTrue(new File(folder, String.format("wallpaper%02d.jpg", id)).delete());
        }
    }

    /** What the service stand-in reads as its settings. */
    void serviceSays(String settings) throws Exception {
        // Replaces the whole file, so any key left out falls back to the server's default on its
        // next request.
        Files.write(new File(folder, "service.properties").toPath(), settings.getBytes());
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 1000 rounds of about 10 ms each. Idling runs work posted to the main thread, and
        // the sleep gives the server and background loaders time.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Checks once more after the loop, so a condition met in the last round still passes.
        assertTrue("timed out", condition.getAsBoolean());
    }

    protected static void click(View view) {
        view.performClick();
        // Idling runs what the click posted to the main looper before the caller inspects the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the view, then waits until the request that it starts has ended and taken its progress away. */
    protected static void clickAndAwaitRequest(View view) throws InterruptedException {
        // Counting first means the wait below needs a new dialog, the request's progress dialog,
        // to have appeared.
        int shown = ShadowDialog.getShownDialogs().size();
        click(view);
        // Waiting only for the latest dialog to close would pass at once if an older dialog was
        // already closed; requiring a newer one prevents that.
        waitFor(() -> ShadowDialog.getShownDialogs().size() > shown && !ShadowDialog.getLatestDialog().isShowing());
    }
}
