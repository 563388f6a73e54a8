/*
 * Displays the fixed releasepet_none layout and nothing else; this screen holds no data or
 * behaviour.
 */
package com.telvorix.petmall.activity;

import android.os.Bundle;

import com.telvorix.petmall.R;

public class releasePet_NullAct extends BaseActivity {
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.releasepet_none);
    }
}
