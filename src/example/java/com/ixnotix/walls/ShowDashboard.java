/*
 * Runs the dashboard under Robolectric against a local WallpaperService serving the wallpapers in
 * stubs/wallpapers, waits for page 1's twelve thumbnails, prints what the screen shows and saves a
 * picture of it. main runs the one test through JUnitCore. start writes the service_url preference
 * before the activity is built, so the dashboard's first page request goes to that service. loaded
 * and dimmed read the state of the views after setup, and the wait loop polls loaded until the
 * page is filled.
 */
package com.ixnotix.walls;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.api.ApiHelper;
import com.android.utils.AppUtils;
import com.ixnotix.hd.wallpapers.R;
import com.ixnotix.walls.stubs.WallpaperService;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as its users do, with Robolectric as the device: the wallpaper service stand-in
 * over stubs/wallpapers, then the dashboard from the launcher. Prints what page 1 shows and writes
 * target/dashboard.png. Run it with: mvn -q test-compile exec:java
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShowDashboard {
    /**
     * The twelve thumbnail views of one page, in order; loaded counts over these, and start waits
     * until all 12 hold a wallpaper.
     */
    private static final int[] THUMBNAILS = {R.id.image01, R.id.image02, R.id.image03, R.id.image04, R.id.image05,
            R.id.image06, R.id.image07, R.id.image08, R.id.image09, R.id.image10, R.id.image11, R.id.image12};

    public static void main(String[] args) {
        // Set before JUnitCore creates the Robolectric runner, so the property is in place when
        // the runner reads its settings for this run.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // Robolectric's main thread is not a daemon, so the run ends here.
        System.exit(JUnitCore.runClasses(ShowDashboard.class).wasSuccessful() ? 0 : 1);
    }

    /** Thumbnails that hold a wallpaper rather than the placeholder, once no load is pending. */
    static int loaded(DashboardActivity dashboard) {
        // Compared by constant state rather than by instance: each getDrawable call gives a new
        // drawable, but drawables from one resource share a constant state, so a thumbnail still
        // showing home_bg matches.
        Object placeholder = dashboard.getResources().getDrawable(R.drawable.home_bg).getConstantState();
        int count = 0;
        for (int id : THUMBNAILS) {
            ImageView thumbnail = (ImageView) dashboard.findViewById(id);
            // A thumbnail counts only when it has a tag, the image loader has no pending load for
            // it, and its drawable is not the placeholder; a view that is still loading keeps
            // home_bg and is skipped.
            if (thumbnail.getTag() != null && ImageLoader.getInstance().getLoadingUriForView(thumbnail) == null
                    && thumbnail.getDrawable().getConstantState() != placeholder) {
                count++;
            }
        }
        return count;
    }

    static boolean dimmed(DashboardActivity dashboard, int id) {
        // True only when the arrow's filter equals a MULTIPLY filter of this color; an arrow with
        // no filter gives false, since equals of null is false.
        PorterDuffColorFilter dim = new PorterDuffColorFilter(Color.parseColor("#77777777"), PorterDuff.Mode.MULTIPLY);
        return dim.equals(((ImageView) dashboard.findViewById(id)).getColorFilter());
    }

    @Test
    public void start() throws Exception {
        WallpaperService service = new WallpaperService(new File("stubs/wallpapers"), 0).start();
        System.out.println("Wallpaper service stand-in on " + service.getUrl());
        // Both preferences are written before buildActivity, so the dashboard sees them on its
        // first requests.
        AppUtils.putString(RuntimeEnvironment.getApplication(), ApiHelper.PREF_SERVICE_URL, service.getUrl());
        AppUtils.putBoolean(RuntimeEnvironment.getApplication(), "APP_IMAGE_QUALITY", false);

        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // Up to 1000 rounds of running the pending main-looper work, where the loader's results
        // are delivered, then sleeping 10 ms, which is at least 10 s in all. The loop ends early
        // once all 12 thumbnails hold a wallpaper; on a timeout the run goes on and prints the
        // lower count.
        for (int i = 0; i < 1000 && loaded(dashboard) < 12; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        System.out.println("Title: " + ((Toolbar) dashboard.findViewById(R.id.toolbar)).getTitle());
        System.out.println("Page: " + ((TextView) dashboard.findViewById(R.id.txt_page)).getText());
        System.out.println("Thumbnails holding a wallpaper: " + loaded(dashboard) + " of 12");
        System.out.println("Previous arrow dimmed: " + dimmed(dashboard, R.id.img_previous)
                + ", next arrow dimmed: " + dimmed(dashboard, R.id.img_next));

        // Draws the whole window, toolbar included; at xhdpi one dp is 2 pixels, so the 360dp-wide
        // screen gives an image 720 pixels wide.
        View screen = dashboard.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/dashboard.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + png.getPath());
        // Stopped last, after all output is written.
        service.stop();
    }
}
