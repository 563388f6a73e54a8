package com.telvorix.petmall.activity;

/** SKELETON: to be written. */
public class petOrderListAct extends BaseActivity {
}
