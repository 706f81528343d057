/*
 * A bare screen whose only setup is a title from the lang_golden_days string resource.
 */
package com.oblania.schat;

import android.app.Activity;
import android.os.Bundle;

/**
 * The golden days purchase screen.
 */
public class golden_days_activity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.lang_golden_days);
    }
}
