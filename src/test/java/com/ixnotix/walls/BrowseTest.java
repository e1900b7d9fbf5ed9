/*
 * Drives the dashboard's paging against the stub wallpaper service that ServiceTest serves, and
 * reads the outcome from the ImageData tag on the first thumbnail and from the page label. Pages
 * hold 12 thumbnails, so page 2 begins with id 13. A reply that is unknown, failed or empty must
 * leave the shown page and its number as they were.
 */
package com.ixnotix.walls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.android.api.ApiHelper;
import com.android.objects.ImageData;
import com.android.utils.AppUtils;
import com.ixnotix.hd.wallpapers.R;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class BrowseTest extends ServiceTest {

    /**
     * Null when the first thumbnail has no image bound yet.
     */
    static String firstId(DashboardActivity dashboard) {
        ImageData image = (ImageData) dashboard.findViewById(R.id.image01).getTag();
        return image == null ? null : image.id;
    }

    static String page(DashboardActivity dashboard) {
        return ((TextView) dashboard.findViewById(R.id.txt_page)).getText().toString();
    }

    @Test
    public void showsPageOneThenStepsToPageTwoAndBack() throws Exception {
        DashboardActivity dashboard = launchDashboard();
        assertEquals("1", page(dashboard));
        assertEquals("1", firstId(dashboard));

        click(dashboard.findViewById(R.id.frm_next));
        // The next page arrives from the service asynchronously, so the test waits until id 13
        // takes the first slot before it checks the label.
        waitFor(() -> "13".equals(firstId(dashboard)));
        assertEquals("2", page(dashboard));
        assertEquals(12, tagged(dashboard));

        // Checked at once with no wait, so stepping back needs no reply.
        click(dashboard.findViewById(R.id.frm_previous));
        assertEquals("1", firstId(dashboard));
        assertEquals("1", page(dashboard));
    }

    @Test
    public void nextOnTheLastPageOfAnExactMultipleStaysThere() throws Exception {
        // With wallpapers from 25 on removed, 24 remain, exactly two full pages; next on page 2
        // must keep page 2 and all 12 thumbnails.
        removeWallpapersFrom(25);
        DashboardActivity dashboard = launchDashboard();
        click(dashboard.findViewById(R.id.frm_next));
        waitFor(() -> "13".equals(firstId(dashboard)));
        click(dashboard.findViewById(R.id.frm_next));
        assertEquals("2", page(dashboard));
        assertEquals(12, tagged(dashboard));
    }

    @Test
    public void anUnknownOrFailedPageReplyStaysOnThePage() throws Exception {
        DashboardActivity dashboard = launchDashboard();
        // The dashboard doesn't take status code 5 as success, so it toasts No_images_found and
        // stays on page 1.
        serviceSays("statuscode=5\n");
        click(dashboard.findViewById(R.id.frm_next));
        waitFor(() -> app.getString(R.string.No_images_found).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", page(dashboard));
        assertEquals("1", firstId(dashboard));

        // Removing the service's properties file and pointing the URL at a missing path makes the
        // request fail; after the URL is restored, one next still reaches page 2, so the failed
        // step left the page at 1.
        assertTrue(new File(folder, "service.properties").delete());
        AppUtils.putString(app, ApiHelper.PREF_SERVICE_URL, service.getUrl() + "gone/");
        clickAndAwaitRequest(dashboard.findViewById(R.id.frm_next));
        AppUtils.putString(app, ApiHelper.PREF_SERVICE_URL, service.getUrl());
        click(dashboard.findViewById(R.id.frm_next));
        waitFor(() -> "13".equals(firstId(dashboard)));
        assertEquals("2", page(dashboard));
    }

    @Test
    public void offlineShowsTheConnectionAlert() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network counts as offline: the dashboard shows the connection alert and binds
        // no thumbnails.
        shadowOf(manager).setActiveNetworkInfo(null);
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(app.getString(R.string.connection_not_available), message.getText().toString());
        assertEquals(0, tagged(dashboard));
    }
}
