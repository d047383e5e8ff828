/*
 * Lets the user switch between two visual styles. The stored "theme" preference (0 for the default
 * style, 1 for flat) labels the button of the style in use, and tapping that button does nothing.
 * Choosing the other style opens a confirmation dialog. Confirming saves the choice, updates the
 * application object, finishes preActivity if set, starts AcMain or AcMainStyle for the new style
 * and closes this screen.
 */
package com.garlatia;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.garlatia.entity.MyDialog;
import com.garlatia.utils.SharedPrefsUtil;
import com.rview.R;

public class AcThemes extends Activity implements View.OnClickListener {
    int theme;
    Button btnStyle1, btnStyle2;
    private MyDialog dialog;
    private AppMain appMain;
    /**
     * Finished when a new style is confirmed, if it is set.
     */
    public static Activity preActivity; // 前一次界面Activity
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_themes);

        findViewById(R.id.back_btn).setOnClickListener(this);
        btnStyle1 = (Button) findViewById(R.id.btn_style1);
        btnStyle1.setOnClickListener(this);
        btnStyle2 = (Button) findViewById(R.id.btn_style2);
        btnStyle2.setOnClickListener(this);


        appMain = (AppMain) getApplicationContext();
        // An absent preference reads as 0, so any value other than 1 marks the first button.
        theme = SharedPrefsUtil.getValue(this, "theme", 0);

        // 当前使用的风格显示选中文字
        if (theme == 1) { // flat style
            btnStyle2.setText(getString(R.string.settingstitle1));
        } else {
            btnStyle1.setText(getString(R.string.settingstitle1));
        }




    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_btn:
                finish();
                break;
            case R.id.btn_style1: // 默认风格
                if (theme != 0) {
                    showDialog(0, getString(R.string.theme_tips));
                }
                break;

            case R.id.btn_style2: // flat style
                if (theme != 1) {
                    showDialog(1, getString(R.string.theme_tips));
                }

                break;
        }
    }

    /**
     * The dialog is built once, so style and text are fixed by the first call. Within one screen
     * only the button for the style not in use opens it, and confirming closes the screen, so the
     * fixed style always matches.
     */
    public void showDialog(final int style, String text) {
        if (null == dialog) {
            dialog = new MyDialog.Builder(this).setMessage(text)
                    .setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The preference and the application's style are both updated before
                            // the new main screen is started.
                            SharedPrefsUtil.putValue(AcThemes.this, "theme", style);
                            if (preActivity != null) {
                                preActivity.finish();
                            }
                            appMain.setThemeStyle(style);
                            if (style == 1) { // flat style
                                startActivity(new Intent(AcThemes.this, AcMainStyle.class));
                            } else {
                                startActivity(new Intent(AcThemes.this, AcMain.class));
                            }

                            // Here dialog is the listener's parameter, which shadows the field of
                            // the same name.
                            dialog.dismiss();
                            finish();
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create();


        }
        dialog.show();
    }
}
