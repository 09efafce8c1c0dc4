package com.renrovan.sdk.auth.vk;

/**
 * Callbacks that VKLogin delivers to the host application; each result code is one of the
 * VKLogin.VKResultCode values.
 */
public interface VKLoginInterface {
    /**
     * @param errorCode 0的时候表示成功，其它都是失败
     * @param message 详情信息
     */
    public void initCallback(int errorCode, String message);

    /**
     * @param errorCode  0的时候表示成功，其它都是失败
     * @param message 详情信息
     */
    public void logoutCallback(int errorCode, String message);

    /**
     * @param errorCode  0的时候表示成功，，其它都是失败
     * @param message 详情信息
     * @param userID 为登陆成功的唯一用户id
     * @param accessToken access token
     */
    public void loginCallback(int errorCode, String message, String userID, String accessToken);

}
