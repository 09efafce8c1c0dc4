// Stand-in for the ypx image picker's (com.ypx.imagepicker, not served) presenter, with the member the customer
// service calls, written from that call.
package com.ypx.imagepicker.presenter;

import android.content.Context;

/** What the host app decides for the picker: here, how to tell the player that too many items are picked. */
public interface IPickerPresenter {
    void overMaxCountTip(Context context, int maxCount);
}
