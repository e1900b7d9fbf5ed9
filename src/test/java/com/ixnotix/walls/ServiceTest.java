package com.ixnotix.walls;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.android.api.ApiHelper;
import com.android.utils.AppUtils;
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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** Starts the wallpaper service stand-in over a copy of the sample wallpapers, points the app at it and mounts storage. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServiceTest {
    @Rule public TemporaryFolder temp = new TemporaryFolder();
    protected Context app;
    protected File folder;
    protected WallpaperService service;

    @Before
    public void startService() throws Exception {
        app = RuntimeEnvironment.getApplication();
        folder = temp.newFolder("wallpapers");
        File[] samples = new File("stubs/wallpapers").listFiles();
        for (int i = 0; i < wallpaperCount(); i++) {
            Files.copy(samples[i].toPath(), new File(folder, samples[i].getName()).toPath());
        }
        service = new WallpaperService(folder, 0).start();
        AppUtils.putString(app, ApiHelper.PREF_SERVICE_URL, service.getUrl());
        AppUtils.putBoolean(app, "APP_IMAGE_QUALITY", false);
        // A device's storage: Robolectric's reports none mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    protected int wallpaperCount() {
        return 30;
    }

    @After
    public void stopService() {
        service.stop();
        ImageLoader.getInstance().destroy();
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    protected static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
