/*
 * Looks up a string setting by key; GlobalSDK asks it before its asset XML.
 */
package com.renrovan.framework.channel.global;

public interface ConfigValueGetter {

    String getValue(String key);
}
