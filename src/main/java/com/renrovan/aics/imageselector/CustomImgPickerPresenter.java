package com.renrovan.aics.imageselector;

import android.content.Context;

import com.renrovan.aics.utils.ResourceUtil;
import com.renrovan.aics.utils.Utils;
import com.ypx.imagepicker.presenter.IPickerPresenter;

/**
 * The customer service's presenter for the image picker: tells the player when more items are picked than allowed.
 */
public class CustomImgPickerPresenter implements IPickerPresenter {

    /**
     * The picker calls this when the limit is passed; maxCount fills the string's placeholder.
     */
    @Override
    public void overMaxCountTip(Context context, int maxCount) {
        Utils.showToast(context, ResourceUtil.getString(context, "tgs_aics_pick_over_max_count", maxCount));
    }
}
