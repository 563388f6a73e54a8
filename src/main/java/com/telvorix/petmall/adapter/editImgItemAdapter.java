package com.telvorix.petmall.adapter;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;

/**
 * The pictures of one field of editPetAct's form. editPetAct keeps its form in releasePetAct's
 * static members, so releaseImgItemAdapter's tiles (preview, delete, camera/album with the
 * field's limit) work on it unchanged.
 */
public class editImgItemAdapter extends releaseImgItemAdapter {

    public editImgItemAdapter(Activity activity, Context context, ArrayList<String> data, String currentKey, boolean canAdd) {
        super(activity, context, data, currentKey, canAdd);
    }
}
