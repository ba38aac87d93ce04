/*
 * Launch screen: it fills the inherited permission list and prompt texts, shows the start layout,
 * and when its enterGame hook runs, opens AppActivity after a delay.
 */
package org.cocos2dx.lua;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.pellerix.empire.goo.R;

import org.cocos2dx.lib.RequestPermissionActivity;

public class LanuchActivity extends RequestPermissionActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        permiss.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permiss.add(Manifest.permission.READ_EXTERNAL_STORAGE);

        title = getString(R.string.permiss_tip_title);
        tips = getString(R.string.permiss_tip_tips);
        setting = getString(R.string.permiss_tip_setting);
        exitString = getString(R.string.permiss_tip_exitString);

        // Called only after the permission list and texts are set, so the base onCreate already
        // sees them.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.start);
    }

    @Override
    public void enterGame() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                //start Activity
                Intent it = new Intent(LanuchActivity.this, AppActivity.class);
                startActivity(it);
                LanuchActivity.this.finish();
            }
        };
        // 2500 ms; the Handler posts to the current thread's looper.
        new Handler().postDelayed(runnable, 2500);//2.5秒
    }

}
