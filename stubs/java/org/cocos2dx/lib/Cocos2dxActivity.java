// Stand-in for the cocos2d-x engine's org.cocos2dx.lib.Cocos2dxActivity (the engine is not served
// by any Maven repository). Keeps the running game activity for getContext(), creates the engine's
// Java helpers as the engine does, and runs "GL thread" work on the UI thread (no GL view here).
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public abstract class Cocos2dxActivity extends Activity {
    private static Cocos2dxActivity sContext = null;

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        // Unlike the engine's onCreate, no native library is loaded.
        new Cocos2dxMediaRecordHelper();
    }

    public void runOnGLThread(final Runnable runnable) {
        runOnUiThread(runnable);
    }
}
