package com.aldedex.base;

import android.app.Dialog;
import android.content.Context;

/**
 * SDK 对话框基类
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context, int theme) {
        super(context, theme);
    }
}
