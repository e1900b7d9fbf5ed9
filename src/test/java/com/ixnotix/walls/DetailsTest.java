/*
 * Robolectric tests of the full-screen details screen against the stub service. They cover
 * stepping across the 12-wallpaper page boundary, a next page that is empty, unknown or failed,
 * and the download, set-as-wallpaper and share buttons. The helpers decide what is shown by
 * colour, matching the centre pixel of the displayed bitmap with the sample file of that id. The
 * AnsweringScanner shadow from ServiceTest supplies the content Uri that set-as-wallpaper is
 * expected to offer.
 */
package com.ixnotix.walls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.android.api.ApiHelper;
import com.android.utils.AppUtils;
import com.android.utils.Constants;
import com.android.utils.Utils;
import com.ixnotix.hd.wallpapers.R;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The full-screen wallpaper, its paging, download, set as wallpaper and share. */
@Config(shadows = ServiceTest.AnsweringScanner.class)
public class DetailsTest extends ServiceTest {

    /** Whether the bitmap has the colour of sample wallpaper number id. */
    static boolean isWallpaper(Bitmap bitmap, int id) {
        // Sums the red, green and blue differences and accepts anything under 16, so small
        // decoding shifts still match; a sample of (200,100,50) against a pixel of (205,98,52)
        // gives 5+2+2=9, a match.
        int sample = BitmapFactory.decodeFile(String.format("stubs/wallpapers/wallpaper%02d.jpg", id)).getPixel(5, 5);
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        return Math.abs(Color.red(pixel) - Color.red(sample)) + Math.abs(Color.green(pixel) - Color.green(sample))
                + Math.abs(Color.blue(pixel) - Color.blue(sample)) < 16;
    }

    static boolean shows(ImageDetailsActivity details, int id) {
        Drawable drawable = ((ImageView) details.findViewById(R.id.imgFullPhoto)).getDrawable();
        // Any drawable that isn't a BitmapDrawable, or none at all, counts as not shown.
        Bitmap bitmap = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
        return bitmap != null && isWallpaper(bitmap, id);
    }

    static File saved(int id) {
        // The expected saved name repeats the id, padded to two digits in the file part: id 3
        // gives Hd Wallpapers_3_wallpaper03.jpg.
        return new File(Utils.getDownloadDirectory(null, false), String.format("Hd Wallpapers_%d_wallpaper%02d.jpg", id, id));
    }

    static int icon(ImageDetailsActivity details) {
        // The resource the download icon was made from tells saved (ic_delete) from not saved
        // (ic_down_white).
        return shadowOf(((ImageView) details.findViewById(R.id.imgDownload)).getDrawable()).getCreatedFromResId();
    }

    /** Opens wallpaper id with the extras that the dashboard passes (checked in the first test). */
    ImageDetailsActivity open(int id) throws Exception {
        // start is the zero-based position, so id 3 gets "2"; total "30" is what the dashboard
        // passes, and Category carries the id and file name as JSON, such as
        // {"id":"3","file":"wallpaper03"}.
        Intent intent = new Intent(app, ImageDetailsActivity.class).putExtra("start", "" + (id - 1)).putExtra("total", "30")
                .putExtra("Category", "{\"id\":\"" + id + "\",\"file\":\"wallpaper" + String.format("%02d", id) + "\"}");
        ImageDetailsActivity details = Robolectric.buildActivity(ImageDetailsActivity.class, intent).setup().get();
        waitFor(() -> shows(details, id));
        return details;
    }

    /** Opens the last thumbnail of page 1 from the dashboard, as the app does. */
    Intent tapTwelfth() throws Exception {
        DashboardActivity dashboard = launchDashboard();
        click(dashboard.findViewById(R.id.image12));
        // The dashboard starts the details screen for a result, so its intent is taken from there.
        return shadowOf(dashboard).getNextStartedActivityForResult().intent;
    }

    @Test
    public void thumbnailOpensItsWallpaperAndNextFetchesTheNextPage() throws Exception {
        Intent intent = tapTwelfth();
        assertEquals(ImageDetailsActivity.class.getName(), intent.getComponent().getClassName());
        // Position 11 is the twelfth wallpaper counted from zero.
        assertEquals("11", intent.getStringExtra("start"));
        assertEquals("30", intent.getStringExtra("total"));
        ImageDetailsActivity details = Robolectric.buildActivity(ImageDetailsActivity.class, intent).setup().get();
        waitFor(() -> shows(details, 12));

        // Next from the last wallpaper of page 1 makes the details screen fetch page 2 and append
        // it to the shared list, which then holds 24.
        click(details.findViewById(R.id.frm_next));
        waitFor(() -> shows(details, 13));
        assertEquals(24, ((MyApplication) app).getImageList().size());
        click(details.findViewById(R.id.frm_previous));
        waitFor(() -> shows(details, 12));
    }

    @Test
    public void nextOntoTheLastWallpaperShowsIt() throws Exception {
        // Only 12 wallpapers remain, so 12 is the last, and next from 11 must still reach it.
        removeWallpapersFrom(13);
        DashboardActivity dashboard = launchDashboard();
        click(dashboard.findViewById(R.id.image11));
        Intent intent = shadowOf(dashboard).getNextStartedActivityForResult().intent;
        ImageDetailsActivity details = Robolectric.buildActivity(ImageDetailsActivity.class, intent).setup().get();
        waitFor(() -> shows(details, 11));
        click(details.findViewById(R.id.frm_next));
        waitFor(() -> shows(details, 12));
    }

    @Test
    public void nextPastTheServicesLastImageStaysOnIt() throws Exception {
        ImageDetailsActivity details = Robolectric.buildActivity(ImageDetailsActivity.class, tapTwelfth()).setup().get();
        waitFor(() -> shows(details, 12));
        // Removed after the screen opened, so the next fetch finds no page 2.
        removeWallpapersFrom(13);

        click(details.findViewById(R.id.frm_next));
        waitFor(() -> app.getString(R.string.No_images_found).equals(ShadowToast.getTextOfLatestToast()));
        // The failed step is taken back: 12 stays shown and previous still lands on 11.
        waitFor(() -> shows(details, 12));
        click(details.findViewById(R.id.frm_previous));
        waitFor(() -> shows(details, 11));
    }

    @Test
    public void anUnknownOrFailedPageReplyTakesBackTheStep() throws Exception {
        ImageDetailsActivity details = Robolectric.buildActivity(ImageDetailsActivity.class, tapTwelfth()).setup().get();
        waitFor(() -> shows(details, 12));
        // A reply with an unknown status toasts and keeps 12 shown.
        serviceSays("statuscode=5\n");
        click(details.findViewById(R.id.frm_next));
        waitFor(() -> app.getString(R.string.No_images_found).equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> shows(details, 12));

        // Then a request that fails outright; after the URL is restored, one next shows 13, so the
        // failed step didn't move the position.
        assertTrue(new File(folder, "service.properties").delete());
        AppUtils.putString(app, ApiHelper.PREF_SERVICE_URL, service.getUrl() + "gone/");
        clickAndAwaitRequest(details.findViewById(R.id.frm_next));
        AppUtils.putString(app, ApiHelper.PREF_SERVICE_URL, service.getUrl());
        click(details.findViewById(R.id.frm_next));
        waitFor(() -> shows(details, 13));
    }

    @Test
    public void downloadAsksForThePermissionThenSavesAndDeletes() throws Exception {
        ImageDetailsActivity details = open(3);
        click(details.findViewById(R.id.frmDownload));
        // Without storage permission the first click only asks for it; the grant is then fed back
        // by hand so the download goes on.
        assertEquals(Constants.REQUEST_DOWNLOAD, shadowOf(details).getLastRequestedPermission().requestCode);
        grantStorage();
        details.onRequestPermissionsResult(Constants.REQUEST_DOWNLOAD,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        waitFor(() -> app.getString(R.string.Downloaded_successfully).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(isWallpaper(BitmapFactory.decodeFile(saved(3).getPath()), 3));
        assertEquals(R.drawable.ic_delete, icon(details));
        // The saved file is announced to the media scanner by its file Uri.
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(saved(3)), scan.getData());

        // Once the file is saved, the same button deletes it and resets the icon.
        click(details.findViewById(R.id.frmDownload));
        assertFalse(saved(3).exists());
        assertEquals(R.drawable.ic_down_white, icon(details));
    }

    @Test
    public void setAsWallpaperDownloadsThenOffersTheScannedUri() throws Exception {
        // Granted up front, so the button skips the permission request.
        grantStorage();
        ImageDetailsActivity details = open(4);
        click(details.findViewById(R.id.frmSetAsWallpaper));
        waitFor(() -> shadowOf(details).peekNextStartedActivity() != null);
        // The started activity is a chooser; the real intent is its EXTRA_INTENT.
        Intent chosen = shadowOf(details).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, chosen.getAction());
        assertEquals(AnsweringScanner.CONTENT, chosen.getData());
        assertTrue(saved(4).isFile());
    }

    @Test
    public void shareDownloadsThenSendsTheFile() throws Exception {
        grantStorage();
        ImageDetailsActivity details = open(5);
        click(details.findViewById(R.id.frmShare));
        waitFor(() -> shadowOf(details).peekNextStartedActivity() != null);
        Intent chosen = shadowOf(details).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, chosen.getAction());
        // Share sends the file Uri of the saved copy, not the scanner's content Uri.
        assertEquals(Uri.fromFile(saved(5)), chosen.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
