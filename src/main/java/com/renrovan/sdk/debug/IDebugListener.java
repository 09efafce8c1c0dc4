package com.renrovan.sdk.debug;

/**
 * Receives each message logged through Debug, whatever its level.
 */
public interface IDebugListener {
    /**
     * Handler to handle STDOUT of the application.
     *
     * @param message The message that was output
     */
    void onLog(String message);
}
