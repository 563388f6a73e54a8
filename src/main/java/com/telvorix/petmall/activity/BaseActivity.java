package com.telvorix.petmall.activity;

import android.app.Activity;
import android.content.Context;

import com.telvorix.common.util.LanguageUtil;
import com.telvorix.petmall.app;

/**
 * Base of the app's screens: resources follow the stored language, as in mainAct. app.exit()
 * finishes it with the others.
 */
public class BaseActivity extends Activity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LanguageUtil.attachBaseContext(newBase, app.getLanguage(newBase)));
    }
}
