package com.telvorix.petmall.activity;

/** SKELETON: to be written. */
public class invoiceAct extends BaseActivity {
}
