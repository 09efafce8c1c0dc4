// Stand-in for the ypx image picker's (com.ypx.imagepicker, not served) multi-select settings, with the member the
// customer service calls, written from that call.
package com.ypx.imagepicker.bean.selectconfig;

/** Select mode 0 picks one item (a new pick replaces the old one); any other mode picks several. */
public class MultiSelectConfig extends BaseSelectConfig {
    private int selectMode;

    public int getSelectMode() {
        return selectMode;
    }

    public void setSelectMode(int selectMode) {
        this.selectMode = selectMode;
    }
}
