/*
 * Robolectric tests of the dashboard's prompts and menu: the rate and +1 prompts that depend on
 * the start counters MyApplication keeps in preferences, and the about, contact, more apps and
 * share app actions. A counter of -1 means the prompt is off for good, and both the prompt's own
 * button and the menu entry set it. The prompts appear after a delay, so tests run the main looper
 * three seconds ahead before looking for them.
 */
package com.ixnotix.walls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.utils.AppUtils;
import com.android.utils.Constants;
import com.ixnotix.hd.wallpapers.R;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

public class PromptsTest extends ServiceTest {
    /**
     * The store URI built from this package name, as the rate prompt and the menu open it.
     */
    static final String STORE = "market://details?id=com.ixnotix.hd.wallpapers";

    @Test
    public void ratePromptAtTheLimitAndMenuOpenTheStore() throws Exception {
        // Set after the app has already counted its start, so the dashboard sees exactly 5, the
        // count at which the rate prompt shows.
        AppUtils.putInt(app, "rateus_count", 5);
        DashboardActivity dashboard = launchDashboard();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        String text = app.getString(R.string.rate_us_desc, app.getString(R.string.app_name), "Google Play Store");
        // shownWithText finds the dialog showing that text, or null when there is none.
        click(shownWithText(text).getButton(DialogInterface.BUTTON_POSITIVE));
        // The positive button turns the prompt off by setting -1 before it opens the store.
        assertEquals(-1, AppUtils.getInt(app, "rateus_count", 0));
        Intent store = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(STORE, store.getDataString());

        AppUtils.putInt(app, "rateus_count", 2);
        // The menu entry opens the store and turns the prompt off whatever the count.
        shadowOf(dashboard).clickMenuItem(R.id.tvSettingRateus);
        assertEquals(-1, AppUtils.getInt(app, "rateus_count", 0));
        assertEquals(STORE, shadowOf(dashboard).getNextStartedActivity().getDataString());
    }

    @Test
    public void launchExtrasWithoutARateCountKeepTheLimitOfFive() throws Exception {
        AppUtils.putInt(app, "rateus_count", 4);
        Intent launch = new Intent(app, DashboardActivity.class).putExtra("source", "notification");
        // An extra that carries no rate count leaves the count at 4, one below the limit, so no
        // prompt shows.
        Robolectric.buildActivity(DashboardActivity.class, launch).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shownWithText(app.getString(R.string.rate_us_desc, app.getString(R.string.app_name), "Google Play Store")));
    }

    @Test
    public void eachAppStartCountsTowardsThePromptsUntilTurnedOff() {
        // Calling onCreate again stands for a new start: 4 becomes 5, while -1 is left alone.
        AppUtils.putInt(app, "rateus_count", 4);
        AppUtils.putInt(app, "google_plus_count", -1);
        ((MyApplication) app).onCreate();
        assertEquals(5, AppUtils.getInt(app, "rateus_count", 0));
        assertEquals(-1, AppUtils.getInt(app, "google_plus_count", 0));
    }

    @Test
    public void plusOnePromptAndMenuOpenPlusOneAndItsResultsTurnItOff() throws Exception {
        // 9 is enough to make the dashboard open the +1 screen on its own, for REQUEST_PLUS_ONE.
        AppUtils.putInt(app, "google_plus_count", 9);
        DashboardActivity dashboard = launchDashboard();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        IntentForResult started = shadowOf(dashboard).getNextStartedActivityForResult();
        assertEquals(PlusOneActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(Constants.REQUEST_PLUS_ONE, started.requestCode);
        PlusOneActivity plusOne = Robolectric.buildActivity(PlusOneActivity.class, started.intent).setup().get();
        click(plusOne.findViewById(R.id.btn_plus_one));
        assertTrue(plusOne.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(plusOne).getResultCode());
        // RESULT_OK from the +1 screen turns the prompt off.
        shadowOf(dashboard).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertEquals(-1, AppUtils.getInt(app, "google_plus_count", 0));

        shadowOf(dashboard).clickMenuItem(R.id.tvbtn_g_plus);
        started = shadowOf(dashboard).getNextStartedActivityForResult();
        assertEquals(PlusOneActivity.class.getName(), started.intent.getComponent().getClassName());
        // A cancelled +1 brings up a never-ask dialog; with its box checked, the positive button
        // also sets -1.
        shadowOf(dashboard).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        Dialog neverAsk = ShadowDialog.getLatestDialog();
        ((CheckBox) neverAsk.findViewById(R.id.chk_box_never_ask_again)).setChecked(true);
        click(((AlertDialog) neverAsk).getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(-1, AppUtils.getInt(app, "google_plus_count", 0));
    }

    @Test
    public void aboutUsShowsTheAppNameAndVersion() throws Exception {
        DashboardActivity dashboard = launchDashboard();
        shadowOf(dashboard).clickMenuItem(R.id.tvSettingAboutus);
        Intent intent = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(AboutUsActivity.class.getName(), intent.getComponent().getClassName());
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class, intent).setup().get();
        // The text joins the app name and a version line.
        assertEquals("HD Wallpapers\nVersion 1.0", ((TextView) about.findViewById(R.id.txt_about)).getText().toString());
    }

    @Test
    public void contactUsWritesToTheSupportAddress() throws Exception {
        DashboardActivity dashboard = launchDashboard();
        shadowOf(dashboard).clickMenuItem(R.id.tvSettingContactus);
        Intent email = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, email.getAction());
        // The first recipient is the support_address string.
        assertEquals(app.getString(R.string.support_address), email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void moreAppsOpensTheMakersStorePage() throws Exception {
        DashboardActivity dashboard = launchDashboard();
        shadowOf(dashboard).clickMenuItem(R.id.tvSettingMoreapps);
        Intent store = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // A store search by publisher.
        assertEquals("market://search?q=pub:Ixnotix", store.getDataString());
    }

    @Test
    public void shareAppSendsTheStoreLink() throws Exception {
        DashboardActivity dashboard = launchDashboard();
        click(dashboard.findViewById(R.id.frmAppShare));
        Intent chooser = shadowOf(dashboard).getNextStartedActivity();
        // Share goes through a chooser wrapping a SEND whose text includes the store link.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/details?id=com.ixnotix.hd.wallpapers"));
    }
}
