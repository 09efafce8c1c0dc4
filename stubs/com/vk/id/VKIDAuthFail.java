/*
 * Stand-in for VK ID (com.vk.id:vkid 1.x, not served here): why a sign-in failed; Canceled when the user gave it up.
 */
package com.vk.id;

public class VKIDAuthFail {
    private final String description;

    VKIDAuthFail(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public static class Canceled extends VKIDAuthFail {
        Canceled(String description) {
            super(description);
        }
    }
}
