// Stand-in for uCrop's LocalMedia (com.yalantis.ucrop.entity): a picked image or video file.
package com.yalantis.ucrop.entity;

import java.io.Serializable;

public class LocalMedia implements Serializable {
    private final String path;

    public LocalMedia(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    /** The picker hands over the files as they are; none is compressed. */
    public boolean isCompressed() {
        return false;
    }

    public String getCompressPath() {
        return path;
    }
}
