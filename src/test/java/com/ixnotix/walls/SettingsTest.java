/*
 * Works the dashboard's settings through its menu and controls. Each test checks that a choice
 * reaches the app's preferences and, where the choice involves the server, the server's requests
 * or files. Image quality changes the height the thumbnails are requested at, notification choices
 * are posted and recorded by the server, and the orientation toggle carries over to screens built
 * later. Clearing the cache empties both ImageLoader caches, and back must be pressed twice within
 * three seconds to exit.
 */
package com.ixnotix.walls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.RadioButton;

import com.android.utils.AppUtils;
import com.ixnotix.hd.wallpapers.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends ServiceTest {

    /**
     * Finds an open dialog by a view inside it, such as the image-quality radio group; null lets a
     * test assert that the dialog has closed.
     */
    static AlertDialog shown(int viewId) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(viewId) != null) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    static boolean cached(String part) {
        // Universal Image Loader keys its memory cache as the URI, '_' and the target size. The
        // tests pass fragments ending in '_', so size=480_ matches height 480 but not 4800.
        return ImageLoader.getInstance().getMemoryCache().keys().stream().anyMatch(key -> key.contains(part));
    }

    String recorded() {
        try {
            // The server writes this file on each /notifications request. Until the first one it
            // does not exist and this returns "", so waits can poll it safely.
            return new String(Files.readAllBytes(new File(folder, "notifications.properties").toPath()));
        } catch (java.io.IOException e) {
            return "";
        }
    }

    @Test
    public void firstRunAndMenuOfferImageQualityAndReloadAtTheChosenSize() throws Exception {
        // Turning the flag on makes the launch open the image-quality dialog that the fixture
        // normally suppresses.
        AppUtils.putBoolean(app, "APP_IMAGE_QUALITY", true);
        DashboardActivity dashboard = launchDashboard();
        AlertDialog dialog = shown(R.id.radio_group_image_quality);
        // The flag is cleared while the dialog is still open, so the dialog is offered only once.
        assertFalse(AppUtils.getBoolean(app, "APP_IMAGE_QUALITY", true));
        ((RadioButton) dialog.findViewById(R.id.radio_button_low)).setChecked(true);
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        // The low choice is stored as the height 480.
        assertEquals(480, AppUtils.getInt(app, "image_quality_frequency", 0));
        // Ids 1 and 12 bound the first page, so all of it has been reloaded at the new height.
        waitFor(() -> cached("image?id=1&size=480_") && cached("image?id=12&size=480_"));
        assertNull(shown(R.id.radio_group_image_quality));

        click(dashboard.findViewById(R.id.frm_next));
        // The next page starts at id 13, that is 12 per page plus one.
        waitFor(() -> "13".equals(BrowseTest.firstId(dashboard)));
        assertNull(shown(R.id.radio_group_image_quality));
        shadowOf(dashboard).clickMenuItem(R.id.tvImage_quality);
        // Opened from the menu, the dialog preselects the stored choice.
        assertTrue(((RadioButton) shown(R.id.radio_group_image_quality).findViewById(R.id.radio_button_low)).isChecked());
    }

    @Test
    public void notificationChoiceIsStoredAndSentToTheService() throws Exception {
        DashboardActivity dashboard = launchDashboard();
        shadowOf(dashboard).clickMenuItem(R.id.tvSettingNotification);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 2 turns notifications on with frequency 2, stored locally and then posted to the
        // server.
        dialog.getListView().performItemClick(null, 2, 2);
        assertEquals(2, AppUtils.getInt(app, "send_push_frequency", 0));
        // The server stores both values as text in Properties format, so key=value substrings
        // match.
        waitFor(() -> recorded().contains("send_push=true") && recorded().contains("send_push_frequency=2"));

        shadowOf(dashboard).clickMenuItem(R.id.tvSettingNotification);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        assertFalse(AppUtils.getBoolean(app, "send_push", true));
        waitFor(() -> recorded().contains("send_push=false") && recorded().contains("send_push_frequency=0"));
    }

    @Test
    public void orientationToggleIsStoredAndFollowedByLaterScreens() throws Exception {
        DashboardActivity dashboard = launchDashboard();
        // One tap turns screen_orientation from its default of true to false, and false gives
        // landscape.
        click(dashboard.findViewById(R.id.frmScreenOrientation));
        assertFalse(AppUtils.getBoolean(app, "screen_orientation", true));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, dashboard.getRequestedOrientation());
        DownloadActivity downloads = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        // Screens created afterwards read the stored flag themselves rather than inheriting it
        // from the dashboard.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, downloads.getRequestedOrientation());
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, about.getRequestedOrientation());
    }

    @Test
    public void clearCacheEmptiesTheImageCachesAndStampsToday() throws Exception {
        DashboardActivity dashboard = launchDashboard();
        // Twelve memory keys means every first-page thumbnail is cached.
        waitFor(() -> ImageLoader.getInstance().getMemoryCache().keys().size() == 12);
        // Without a quality choice, thumbnails are requested at height 720, so this is the
        // disk-cache key for image 1.
        String url = service.getUrl() + "image?id=1&size=720";
        File onDisk = ImageLoader.getInstance().getDiskCache().get(url);
        assertTrue(onDisk != null && onDisk.exists());
        shadowOf(dashboard).clickMenuItem(R.id.tvClearCache);
        // Checked straight after the menu click with no wait, so the memory cache is cleared
        // synchronously.
        assertTrue(ImageLoader.getInstance().getMemoryCache().keys().isEmpty());
        File after = ImageLoader.getInstance().getDiskCache().get(url);
        assertTrue(after == null || !after.exists());
        // The date is stamped as day-month-year with dashes, matching this pattern.
        assertEquals(new SimpleDateFormat("dd-MM-yyyy").format(new Date()), AppUtils.getString(app, "last_user_update", ""));
        assertEquals(app.getString(R.string.cache_cleared), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backTwiceWithinThreeSecondsExits() throws Exception {
        DashboardActivity dashboard = launchDashboard();
        dashboard.onBackPressed();
        assertEquals(app.getString(R.string.exit_msg), ShadowToast.getTextOfLatestToast());
        assertFalse(dashboard.isFinishing());
        // Advancing the main looper clock by three seconds lets the first press's window expire,
        // so the next press only warns again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        dashboard.onBackPressed();
        assertFalse(dashboard.isFinishing());
        dashboard.onBackPressed();
        // The third press comes within three seconds of the second, so this time the dashboard
        // finishes.
        assertTrue(dashboard.isFinishing());
    }
}
