// Stand-in for the cocos2d-x engine's org.cocos2dx.lib.Cocos2dxHelper (not served by any Maven
// repository): only callRestartGame, which restarts the game by recreating the game activity.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Cocos2dxHelper {

    public static void callRestartGame() {
        System.out.println("[cocos2dx] restart game");
        final Activity activity = (Activity) Cocos2dxActivity.getContext();
        if (activity != null) {
            new Handler(Looper.getMainLooper()).post(activity::recreate);
        }
    }
}
