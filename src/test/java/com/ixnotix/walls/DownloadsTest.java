package com.ixnotix.walls;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.objects.ImageData;
import com.android.utils.Constants;
import com.android.utils.Utils;
import com.google.gson.Gson;
import com.ixnotix.hd.wallpapers.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

public class DownloadsTest extends ServiceTest {
    /** Saves sample wallpapers as downloads 1..count. */
    File[] save(int count) throws Exception {
        File[] files = new File[count];
        for (int i = 0; i < count; i++) {
            // Ids run 1..count while the name part is w plus the zero-based index, so the first
            // copy is Hd Wallpapers_1_w0.jpg.
            files[i] = new File(Utils.getDownloadDirectory(app, true), "Hd Wallpapers_" + (i + 1) + "_w" + i + ".jpg");
            Files.copy(folder.listFiles()[i].toPath(), files[i].toPath());
        }
        return files;
    }

    /** The viewer opened on the first saved wallpaper, with the extras that My downloads passes. */
    Intent viewFirstSaved() {
        // The Category extra is the JSON of the first ImageData that Utils reads back from the
        // download directory.
        return new Intent(app, ImageViewActivity.class).putExtra("start", "0").putExtra("total", "1")
                .putExtra("Category", new Gson().toJson(Utils.getDownloadedImages().get(0)));
    }

    /** Whether the viewer shows the bitmap that the image loader read from this file. */
    static boolean shows(Activity viewer, File file) {
        Drawable shown = ((ImageView) viewer.findViewById(R.id.imgFullPhoto)).getDrawable();
        // Works because MyApplication turns on memory caching, so the bitmap the loader decoded
        // for that URI is the same object the view holds.
        return shown instanceof BitmapDrawable && MemoryCacheUtils.findCachedBitmapsForImageUri("file://" + file.getPath(),
                ImageLoader.getInstance().getMemoryCache()).contains(((BitmapDrawable) shown).getBitmap());
    }

    @Test
    public void myDownloadsAsksForStorageThenPagesTheSavedFiles() throws Exception {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        click(dashboard.findViewById(R.id.frmMydownload));
        // Without storage permission the click asks for it; Robolectric records the request as the
        // system's permission activity.
        assertEquals(WRITE_EXTERNAL_STORAGE, shadowOf(dashboard).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(dashboard).getNextStartedActivity().getAction());
        grantStorage();
        // A grant result of 0 is PERMISSION_GRANTED; only then does the dashboard start
        // DownloadActivity for result 444.
        dashboard.onRequestPermissionsResult(Constants.REQUEST_PERMISSIONS, new String[]{WRITE_EXTERNAL_STORAGE}, new int[]{0});
        IntentForResult started = shadowOf(dashboard).getNextStartedActivityForResult();
        assertEquals(444, started.requestCode);
        assertEquals(DownloadActivity.class.getName(), started.intent.getComponent().getClassName());

        // With nothing saved yet, the screen shows the no_download text.
        TextView noMedia = Robolectric.buildActivity(DownloadActivity.class, started.intent).setup().get().findViewById(R.id.imgNoMedia);
        waitFor(() -> noMedia.getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.no_download), noMedia.getText().toString());

        save(14);
        // A fresh screen is built so that the 14 copies are read.
        DownloadActivity downloads = Robolectric.buildActivity(DownloadActivity.class, started.intent).setup().get();
        waitFor(() -> tagged(downloads) == 12);
        click(downloads.findViewById(R.id.frm_next));
        // 14 saved files make a full page of 12 and a second page of 2.
        assertEquals(2, tagged(downloads));
    }

    @Test
    public void aSavedWallpaperOpensStepsAndIsDeletedUntilNoneIsLeft() throws Exception {
        grantStorage();
        File[] files = save(4);
        DownloadActivity downloads = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        waitFor(() -> tagged(downloads) == 4);
        click(downloads.findViewById(R.id.image02));
        IntentForResult started = shadowOf(downloads).getNextStartedActivityForResult();
        // The viewer starts for result 333 at zero-based position 1 of 4, with the tapped file's
        // ImageData, id 2, as JSON.
        assertEquals(333, started.requestCode);
        assertEquals("1", started.intent.getStringExtra("start"));
        assertEquals("4", started.intent.getStringExtra("total"));
        assertTrue(started.intent.getStringExtra("Category").contains("\"id\":\"2\""));
        ImageViewActivity viewer = Robolectric.buildActivity(ImageViewActivity.class, started.intent).setup().get();
        waitFor(() -> shows(viewer, files[1]));
        click(viewer.findViewById(R.id.frm_next));
        waitFor(() -> shows(viewer, files[2]));
        click(viewer.findViewById(R.id.frm_previous));
        waitFor(() -> shows(viewer, files[1]));

        // On a saved file the download button deletes; removing the second of four shows the one
        // before it.
        click(viewer.findViewById(R.id.frmDownload));
        assertFalse(files[1].exists());
        assertEquals("Deleted successfully", ShadowToast.getTextOfLatestToast());
        waitFor(() -> shows(viewer, files[0]));
        // The first of several: the one that moves into its place shows.
        click(viewer.findViewById(R.id.frmDownload));
        waitFor(() -> shows(viewer, files[2]));
        click(viewer.findViewById(R.id.frmDownload));
        waitFor(() -> shows(viewer, files[3]));
        // Deleting the only file left finishes the viewer.
        click(viewer.findViewById(R.id.frmDownload));
        assertTrue(viewer.isFinishing());
        // Even a cancelled result makes the grid read the directory again, which is now empty.
        shadowOf(downloads).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        TextView noMedia = downloads.findViewById(R.id.imgNoMedia);
        waitFor(() -> noMedia.getVisibility() == View.VISIBLE);
        assertEquals(0, tagged(downloads));
    }

    @Test
    @Config(shadows = AnsweringScanner.class)
    public void setAsWallpaperAndShareOfferTheSavedFile() throws Exception {
        grantStorage();
        File file = save(1)[0];
        ImageViewActivity viewer = Robolectric.buildActivity(ImageViewActivity.class, viewFirstSaved()).setup().get();
        // Asserted right after the click with no wait: the file is already saved, and the scanner
        // shadow gets its path and answers with CONTENT.
        click(viewer.findViewById(R.id.frmSetAsWallpaper));
        Intent set = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, set.getAction());
        assertEquals(AnsweringScanner.CONTENT, set.getData());
        assertEquals(file.getPath(), AnsweringScanner.scanned);
        click(viewer.findViewById(R.id.frmShare));
        Intent share = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Share passes the file Uri itself.
        assertEquals(Uri.fromFile(file), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void pickModeSavesAgainAFileThatWentAwayAndReturnsIt() throws Exception {
        grantStorage();
        File file = save(1)[0];
        // isHandleimage puts the viewer in pick mode.
        Intent intent = viewFirstSaved().putExtra("isHandleimage", true);
        ImageViewActivity viewer = Robolectric.buildActivity(ImageViewActivity.class, intent).setup().get();
        waitFor(() -> shows(viewer, file));
        // Deleting the file after it is shown means the button must write it again before it
        // returns the path in sdcardPath.
        assertTrue(file.delete());
        click(viewer.findViewById(R.id.frmDownload));
        waitFor(viewer::isFinishing);
        assertEquals(file.getPath(), shadowOf(viewer).getResultIntent().getStringExtra("sdcardPath"));
        assertTrue(file.isFile());
    }

    @Test
    public void savedFilesAreFoundByTheirWholeIdAndReadBack() throws Exception {
        File dir = new File(Utils.getDownloadDirectory(app, true));
        // Empty files are enough, since only the names are read.
        for (String name : new String[]{"1_a", "12_b", "3_my_wall"}) {
            new File(dir, "Hd Wallpapers_" + name + ".jpg").createNewFile();
        }
        // Id 1 finds 1_a and not 12_b, and 2 or 21 match nothing, so the id is compared whole, up
        // to the underscore after it, never as a prefix or substring.
        assertEquals(new File(dir, "Hd Wallpapers_1_a.jpg").getPath(), Utils.getSavedImagePath(app, "1"));
        assertTrue(Utils.isImageDownloaded(app, "12"));
        assertFalse(Utils.isImageDownloaded(app, "21"));
        assertFalse(Utils.isImageDownloaded(app, "2"));
        List<String> read = new ArrayList<>();
        for (ImageData image : Utils.getDownloadedImages()) {
            read.add(image.id + ":" + image.file);
        }
        // The name may hold more underscores, and everything after the first one past the id is
        // kept as the file part; the list serves as the failure message.
        assertTrue(read.toString(), read.contains("3:my_wall"));
    }
}
