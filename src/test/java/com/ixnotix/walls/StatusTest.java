/*
 * Checks how the dashboard reacts to what the server reports about its status. Status 3 brings up
 * the no-service dialog, with ads hidden and no thumbnails. A newer version code brings up the
 * update dialog once for each registered receiver, and disabled_ad=1 keeps ads off on later pages
 * and in image details. Each test writes the server settings before the dashboard makes its
 * requests.
 */
package com.ixnotix.walls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.android.utils.AppUtils;
import com.android.utils.Constants;
import com.ixnotix.hd.wallpapers.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class StatusTest extends ServiceTest {

    static boolean adsGone(Activity screen) {
        ViewGroup ads = screen.findViewById(R.id.adLayout);
        // Both checks are needed: the container must be hidden and the banner view removed.
        return ads.getVisibility() == View.GONE && ads.getChildCount() == 0;
    }

    @Test
    public void unavailableServiceShowsTheServiceDialogAndHidesAds() throws Exception {
        // With status 3, /images answers only {"statuscode":3}, with no image data.
        serviceSays("statuscode=3\n");
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        waitFor(() -> shownWithText(app.getString(R.string.no_service_available)) != null
                && AppUtils.getBoolean(app, Constants.PREF_SERVICE_UNAVAILABLE, false));
        assertTrue(adsGone(dashboard));
        // No thumbnail receives a wallpaper while the service is reported unavailable.
        assertEquals(0, tagged(dashboard));
    }

    @Test
    public void newerVersionCodeShowsTheUpdateDialog() throws Exception {
        serviceSays("update_app=1\ncurrent_version_code=2\n");
        ActivityController<DashboardActivity> controller = Robolectric.buildActivity(DashboardActivity.class).setup();
        waitFor(() -> shownWithText(app.getString(R.string.update_message)) != null);
        // Each open dashboard, those of earlier tests too, shows it once a reply. After a rotation
        // this one still has one receiver, so the next reply shows as many again.
        long first = updateDialogs();
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        // Recreating the activity after the rotation does not repeat the status request, so it is
        // asked for again explicitly.
        controller.get().initOnlineServices();
        waitFor(() -> updateDialogs() > first);
        // Idling lets every dialog caused by this reply show before they are counted.
        shadowOf(Looper.getMainLooper()).idle();
        // For example, if the first reply showed 1 dialog, this reply must add exactly 1 more, for
        // 2 in total.
        assertEquals(2 * first, updateDialogs());
    }

    long updateDialogs() {
        // Dialogs that were shown and later closed are counted too.
        return ShadowDialog.getShownDialogs().stream().filter(dialog -> hasMessage(dialog, app.getString(R.string.update_message))).count();
    }

    @Test
    public void bannerShowsUntilTheServiceDisablesAds() throws Exception {
        DashboardActivity dashboard = launchDashboard();
        ViewGroup ads = dashboard.findViewById(R.id.adLayout);
        assertEquals(View.VISIBLE, ads.getVisibility());
        // The only child is the banner view.
        assertEquals(1, ads.getChildCount());

        // With the default statuscode of 1, disabled_ad=1 makes /images report status 2 for every
        // page.
        serviceSays("disabled_ad=1\n");
        // A fresh dashboard is needed, because the first one already placed its banner.
        DashboardActivity next = launchDashboard();
        waitFor(() -> AppUtils.getBoolean(app, Constants.PREF_ADS_DISABLED, false) && adsGone(next));
        // The pages that follow keep ads off, on the dashboard and in details.
        click(next.findViewById(R.id.frm_next));
        waitFor(() -> "13".equals(BrowseTest.firstId(next)));
        assertTrue(AppUtils.getBoolean(app, Constants.PREF_ADS_DISABLED, false) && adsGone(next));
        click(next.findViewById(R.id.image01));
        // The thumbnail tap starts image details for a result, and its intent is used to build
        // that screen.
        Intent open = shadowOf(next).getNextStartedActivityForResult().intent;
        assertTrue(adsGone(Robolectric.buildActivity(ImageDetailsActivity.class, open).setup().get()));
    }
}
