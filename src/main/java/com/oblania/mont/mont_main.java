/*
 * A bare screen whose only setup is a title from the lang_mont string resource.
 */
package com.oblania.mont;

import android.app.Activity;
import android.os.Bundle;

import com.oblania.schat.R;

/**
 * The forum screen that the main screen opens.
 */
public class mont_main extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.lang_mont);
    }
}
