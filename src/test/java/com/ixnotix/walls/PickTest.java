/*
 * Follows a pick request end to end. A dashboard started with ACTION_PICK for images passes pick
 * mode to the details screen. Its download button saves the wallpaper and returns the path, and
 * the dashboard then answers the caller with the content Uri that AnsweringScanner supplies.
 */
package com.ixnotix.walls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.ixnotix.hd.wallpapers.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** Another app picks a wallpaper through the dashboard and the details screen. */
@Config(shadows = ServiceTest.AnsweringScanner.class)
public class PickTest extends ServiceTest {

    @Test
    public void pickedWallpaperGoesBackAsAContentUri() throws Exception {
        grantStorage();
        Intent pick = new Intent(Intent.ACTION_PICK).setType("image/*");
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, pick).setup().get();
        waitFor(() -> tagged(dashboard) == 12);
        click(dashboard.findViewById(R.id.image02));
        ShadowActivity.IntentForResult started = shadowOf(dashboard).getNextStartedActivityForResult();
        // Pick mode reaches the details screen through the isHandleimage extra.
        assertTrue(started.intent.getBooleanExtra("isHandleimage", false));

        ImageDetailsActivity details = Robolectric.buildActivity(ImageDetailsActivity.class, started.intent).setup().get();
        waitFor(() -> DetailsTest.shows(details, 2));
        // In pick mode the download button finishes the screen with RESULT_OK and the saved path
        // in sdcardPath.
        click(details.findViewById(R.id.frmDownload));
        waitFor(details::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
        Intent result = shadowOf(details).getResultIntent();
        assertEquals(DetailsTest.saved(2).getPath(), result.getStringExtra("sdcardPath"));

        // The dashboard turns that path into the scanner's content Uri and finishes with it.
        shadowOf(dashboard).receiveResult(started.intent, Activity.RESULT_OK, result);
        assertTrue(dashboard.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(dashboard).getResultCode());
        assertEquals(AnsweringScanner.CONTENT, shadowOf(dashboard).getResultIntent().getData());
    }
}
