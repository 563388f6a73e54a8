package com.telvorix.petmall.activity;

import android.widget.ListAdapter;

import com.telvorix.petmall.R;
import com.telvorix.petmall.adapter.editPetAdapter;

/**
 * Edit one of my pets (extra id): releasePetAct's form, loaded with the pet's values from
 * getPetEditInfo, shown by editPetAdapter and saved by editPet. The static members (putData,
 * getData, setCurrentKey, removeValueByIndex) are releasePetAct's: only one form is open at a time.
 * On success the result is RESULT_OK, so the caller (userActivity, request code 1) reloads.
 */
public class editPetAct extends releasePetAct {

    @Override
    protected int layout() {
        return R.layout.editpet;
    }

    @Override
    protected void initData() {
        idKey = "id";
        idValue = getIntent().getStringExtra("id");
        submitAction = "editPet";
        load("getPetEditInfo");
    }

    @Override
    protected ListAdapter newAdapter() {
        return new editPetAdapter(this, this, fields, result);
    }
}
