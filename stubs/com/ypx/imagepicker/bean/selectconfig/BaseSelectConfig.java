// Stand-in for the ypx image picker's (com.ypx.imagepicker, not served) selection settings, with the members the
// customer service calls, written from those calls.
package com.ypx.imagepicker.bean.selectconfig;

/** How many items may be picked, and whether the picker runs in landscape. */
public class BaseSelectConfig {
    private int maxCount = 9;
    private boolean isLandscape;

    public int getMaxCount() {
        return maxCount;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public boolean isLandscape() {
        return isLandscape;
    }

    public void setLandscape(boolean landscape) {
        isLandscape = landscape;
    }
}
