package com.renrovan.sdk.fileserver.profile;

import java.io.Serializable;

/**
 * Crop settings handed to ClipImageActivity in the "tailor_config" extra: the largest size in
 * bytes the cropped JPEG may have.
 */
public class ProfileTailorConfig implements Serializable {
    /**
     * Upper bound in bytes for the cropped JPEG. The class is Serializable so it can travel in the
     * intent extra.
     */
    private final long size;

    public ProfileTailorConfig(long size) {
        this.size = size;
    }

    public long getSize() {
        return size;
    }
}
