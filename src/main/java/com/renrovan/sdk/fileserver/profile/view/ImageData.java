package com.renrovan.sdk.fileserver.profile.view;

/**
 * The picked profile image that GetProfileInterface.LocalImageCallBack hands over.
 */
public class ImageData {
}
