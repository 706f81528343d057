/*
 * A bare page whose title is chosen by the PageNo intent extra.
 */
package com.oblania.schat;

import android.app.Activity;
import android.os.Bundle;

/**
 * The page that the main screen opens by PageNo: 0 the general rules, 1 the details.
 */
public class navigatorclass extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra reads as 0, and any value other than 1 shows the general rules title.
        setTitle(getIntent().getIntExtra("PageNo", 0) == 1 ? R.string.lang_Details : R.string.lang_general_roles);
    }
}
