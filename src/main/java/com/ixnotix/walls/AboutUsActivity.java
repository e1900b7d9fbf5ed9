/*
 * Shows the app name and its version name under a toolbar with a white title, and takes its
 * orientation from BaseActivity.onCreate. The version comes from the package manager and stays
 * empty when the lookup fails, so about_version is then formatted with an empty argument.
 */
package com.ixnotix.walls;

import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.android.utils.Logger;
import com.ixnotix.hd.wallpapers.R;

/**
 * The app's name and version.
 */
public class AboutUsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        // setSupportActionBar must come first, because getSupportActionBar returns null until it
        // is called.
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.about_us);
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error(e);
        }
        ((TextView) findViewById(R.id.txt_about)).setText(getString(R.string.app_name) + "\n" + getString(R.string.about_version, version));
    }
}
