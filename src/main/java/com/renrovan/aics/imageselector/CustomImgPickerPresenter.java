package com.renrovan.aics.imageselector;

/**
 * The chat's presenter for the image picker. The chat picks through the platform Photo Picker, so it only keeps one
 * of these; nothing is asked of it.
 */
public class CustomImgPickerPresenter {
}
