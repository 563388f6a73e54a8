package com.telvorix.petmall.activity;

/** SKELETON: to be written. */
public class logisticsInfoAct extends BaseActivity {
}
