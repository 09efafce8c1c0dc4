/*
 * Callback for local image results, reporting one of four codes with a message and the image data.
 */
package com.renrovan.sdk.fileserver.profile;

import com.renrovan.sdk.fileserver.profile.view.ImageData;

public interface GetProfileInterface {

    int CODE_SUCCESS = 1;
    int CODE_CANCEL = 2;
    int CODE_ERROR = 3;
    int CODE_ERROR_COMPRESS = 4;

	public void LocalImageCallBack(int code, String msg, ImageData imgData);
}
