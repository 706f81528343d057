/*
 * A bare screen whose only setup is a title from the lang_chat_enter string resource.
 */
package imageLoader;

import android.app.Activity;
import android.os.Bundle;

import com.oblania.schat.R;

/**
 * The chat entry screen that the main screen opens.
 */
public class ImageListActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.lang_chat_enter);
    }
}
