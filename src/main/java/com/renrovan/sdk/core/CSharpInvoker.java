package com.renrovan.sdk.core;

/**
 * Implemented by the caller that bridges results back to Unity; the boolean result reports whether
 * the callback was handed over.
 */
@SuppressWarnings("JniMissingFunction")
public interface CSharpInvoker {
    /**
     * @param path            finish path.eg: /apigateway/user/login
     * @param callbackId      The Value which set by invoker
     * @param postType        not used
     * @param data            The param for passing value, format: bundle->json string
     * @param unityGameObject The Unity game object that receives the callback
     * @return boolean
     */
    boolean uploadCallback(String path, String callbackId, String postType, String data, String unityGameObject);
}
