/*
 * Shows one button that sends the running app's store URL to PlusOneService and finishes with
 * RESULT_OK, which the dashboard takes as the sign to stop the +1 prompt.
 */
package com.ixnotix.walls;

import android.os.Bundle;
import android.view.View;

import com.ixnotix.hd.wallpapers.R;
import com.ixnotix.walls.stubs.PlusOneService;

/**
 * The +1 screen. Its button gives the app's store page a +1 and ends with RESULT_OK; back ends it
 * with RESULT_CANCELED.
 */
public class PlusOneActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plus_one);
        findViewById(R.id.btn_plus_one).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlusOneService.plusOne("https://play.google.com/store/apps/details?id=" + getPackageName());
                // Set before finish so the caller receives OK.
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
