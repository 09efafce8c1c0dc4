// Stand-in for the ypx image picker's (com.ypx.imagepicker, not served) look settings; the customer service only
// passes it on.
package com.ypx.imagepicker.views;

/** The picker's look; the preview controller receives it and reads nothing of it. */
public class PickerUiConfig {
}
