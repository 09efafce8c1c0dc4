/*
 * Stand-in for VK ID (com.vk.id:vkid 1.x, not served here): the options of a sign-in; the callers set none.
 */
package com.vk.id.auth;

public class VKIDAuthParams {
    private VKIDAuthParams() {
    }

    public static class Builder {
        public VKIDAuthParams build() {
            return new VKIDAuthParams();
        }
    }
}
