/*
 * Two-button confirm dialog with the real-name style and layout: texts and click listeners are
 * stored in fields by the constructors and setters, then copied onto the views once in onCreate.
 */
package com.aldedex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.aldedex.app.lib.WoR;

public class WKRealNameDialog extends Dialog{
        private Context context;
        private String title;
        private String content;
        private String quxiao;
        private String queding;
        private View.OnClickListener negativeListener;
        private View.OnClickListener positiveListener;
        private TextView tv_name;
        private TextView tv_content;
        private TextView tv_text01;
        private TextView tv_text02;

        public WKRealNameDialog(Context context,String content) {
            // Passes a null title, so the layout's own title text stays.
            this(context, null,content);
        }

        public WKRealNameDialog(Context context,String title, String content) {
            super(context, WoR.style.xmw_AlertDialog_real_name);
            this.context = context;
            this.title = title;
            this.content=content;
        }

        /**
         * With a custom theme, title and content stay null and the real-name style is not applied.
         */
        public WKRealNameDialog(Context context, int theme) {
            super(context, theme);
            this.context = context;
        }

        /**
         * Call before the first show; onCreate copies these once.
         */
        public void setButtonText(String quxiao, String queding) {
            this.quxiao = quxiao;
            this.queding = queding;
        }
        /**
         * Stored only; the listener is attached in onCreate, so setting it after the dialog was
         * created has no effect on the button.
         */
        public void setNegitiveButton(View.OnClickListener negativeListener) {
            this.negativeListener = negativeListener;
        }
        public void setPositiveButton(View.OnClickListener positiveListener) {
            this.positiveListener = positiveListener;
        }


        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(WoR.layout.xmw_c_wkdialog_real_name);
            tv_name = (TextView) findViewById(WoR.id.tv_name);
            tv_content = (TextView) findViewById(WoR.id.tv_content);
            tv_text01 = (TextView) findViewById(WoR.id.tv_text01);
            tv_text02 = (TextView) findViewById(WoR.id.tv_text02);

            // Texts and listeners left unset reach the views as null.
            tv_text01.setText(this.quxiao);
            tv_text02.setText(this.queding);
            tv_content.setText(this.content);

            tv_text01.setOnClickListener(this.negativeListener);
            tv_text02.setOnClickListener(this.positiveListener);
            // The title is replaced only when it has text; null or empty keeps the default.
            if (!TextUtils.isEmpty(this.title)) {
                tv_name.setText(this.title);
            }


        }


}
