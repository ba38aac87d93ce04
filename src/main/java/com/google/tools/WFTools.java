/*
 * Static helpers: a single shared toast, a language code chosen from the device locale, and a
 * check that treats null, empty or the text "null" as blank.
 */
package com.google.tools;

import android.content.Context;
import android.widget.Toast;

import java.util.Locale;

public class WFTools {
    private static final String TAG = WFTools.class.getSimpleName();

    /** 全局共用的Toast */
    private static Toast toast = null;
    private static String msg = "";

    /** 通用Toast */
    public static Toast toast(Context ctx, String content) {
        if (toast == null) {
            toast = Toast.makeText(ctx.getApplicationContext(), content, Toast.LENGTH_SHORT);
        } else {
            toast.setText(content);
        }
        msg = content;
        toast.show();
        return toast;
    }

    /**
     * 获取系统语言
     * @return 语言
     */
    public static String getLanguage(){
        String result = "en";
        String language = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();
        // Only Chinese outside Taiwan and Hong Kong maps to "zh": zh-CN gives "zh", while zh-TW,
        // zh-HK and fr-FR give "en".
        if(language.equals("zh") && !country.equals("TW") && !country.equals("HK")){
            result = "zh";
        }
        return result;
    }

    /**
     * 判断string是否为空
     * @param str string
     * @return boolean
     */
    public static boolean isNullString(String str) {
        // The literal string "null" counts as empty, for values that arrive as that text.
        if (str == null || str.length() == 0 || "".equals(str) || "null".equals(str)) {
            return true;
        } else {
            return false;
        }

    }
}
