/*
 * Gates entry to the game on the runtime permissions held in the shared static permiss list.
 * onCreate leads to startCheck, which asks only for the permissions still denied, or calls
 * enterGame when none are missing. The permission result either enters the game or shows a dialog
 * offering exit or the app settings page. Choosing settings sets fromSettings, so onResume runs
 * startCheck again on return. enterGame has an empty body and the dialog texts start empty, so
 * subclasses override or assign them.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import java.util.ArrayList;

public class RequestPermissionActivity extends Activity {

    /**
     * 请求读取手机权限的标识码
     */
    private static final int NEW_PERMISS_STATE = 1245431;


    /**
     * 日志打印TAG
     */
    private static final String TAG = "ReadphonePermission";
    /**
     * 需要申请的权限，存于 ArrayList 中
     */
    protected static ArrayList<String> permiss = new ArrayList<String>();

    /**
     * Dialog texts: title and tips become the dialog title and message, setting and exitString the
     * positive and negative button labels.
     */
    protected String title = "";
    protected String tips = "";
    protected String setting = "";
    protected String exitString = "";

    private static final String EXTRA_PERMISSIONS = "zenderia.permission.extra_permission";
    /**
     * Joined with the package name to form the URI that opens this app's own settings page.
     */
    private static final String PACKAGE_URL_SCHEME = "package:";

    /**
     * 去过设置页，回来时重新检查权限
     */
    private boolean fromSettings = false;

    /**
     * 进入游戏
     */
    public void enterGame() {

    }

    /**
     * 用户拒绝获取权限，退出游戏
     */
    public void exitGame() {
        // System.exit(0) ends the whole process, not just this activity.
        this.finish();
        System.exit(0);
    }


    /**
     * 申请读取手机权限
     */
    private void requestReadPhonePermission() {
        // Below API 23 permissions are granted at install time, so no runtime check is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //大于等于23 ，使用权限请求框架申请权限
            startCheck();
        } else {
            //小于23 ，直接进入游戏 。
            enterGame();
        }
    }

    /**
     * 判断权限是否获取
     */
    public void startCheck() {
        // startCheck is public and also runs from onResume, so it keeps its own API check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (!permiss.isEmpty()) {
                boolean ok = true;
                // Collects only denied permissions: with permiss [A, B] and A already granted,
                // only [B] is requested.
                ArrayList<String> temp = new ArrayList<String>();
                for (int i = 0; i < permiss.size(); i++) {
                    String per = permiss.get(i);
                    if (getPackageManager().checkPermission(per, getPackageName()) == PackageManager.PERMISSION_DENIED) {
                        ok = false;
                        temp.add(per);
                    }
                }

                if (!ok) {
                    // The answer arrives in onRequestPermissionsResult, which does not check the
                    // request code.
                    requestPermissions(temp.toArray(new String[0]), NEW_PERMISS_STATE);
                } else {
                    enterGame();
                }
            } else {
                enterGame();
            }
        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestReadPhonePermission();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared before checking so later resumes don't repeat the check.
        if (fromSettings) {
            fromSettings = false;
            startCheck();
        }
    }

    /**
     * 判断是否所有权限已经获取
     *
     * @param grantResults 权限队列的获取结果
     * @return 是否所有权限获取
     */
    private boolean hasAllPermissionsGranted(int[] grantResults) {
        // An empty result, as when the request is interrupted, counts as not granted and leads to
        // the dialog.
        if (grantResults.length == 0) {
            return false;
        }
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }


    @Override
    public void onRequestPermissionsResult(final int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (hasAllPermissionsGranted(grantResults)) {
            /** 全部都给过权限，直接进入游戏*/
            enterGame();
        } else {

            showMissingPermissionDialog();
        }
    }

    /**
     * 显示提示用户没有权限的对话框
     */
    private void showMissingPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(tips);

        // 拒绝(退出游戏)
        builder.setNegativeButton(exitString,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        exitGame();
                    }
                });

        // 设置
        builder.setPositiveButton(setting,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        startAppSettings();
                    }
                });

        // With cancel disabled, back cannot dismiss it; the user must choose exit or settings.
        builder.setCancelable(false);
        builder.show();
    }


    /**
     * 启动应用程序设置
     */
    private void startAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse(PACKAGE_URL_SCHEME + getPackageName()));
        // Set before leaving so onResume on return rechecks the permissions.
        fromSettings = true;
        startActivity(intent);
    }
}
