/*
 * A bare screen titled with the lang_points string resource.
 */
package com.oblania.schat;

import android.app.Activity;
import android.os.Bundle;

/**
 * The points purchase screen.
 */
public class points_activity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.lang_points);
    }
}
