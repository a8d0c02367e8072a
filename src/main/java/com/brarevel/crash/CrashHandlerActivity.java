package com.brarevel.crash;

import android.app.Activity;
import android.os.Bundle;

/**
 * 测试用
 */
public class CrashHandlerActivity extends Activity {
    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        // Always thrown after the layout is set, so onCreate never completes.
        throw new NullPointerException();
    }
}
