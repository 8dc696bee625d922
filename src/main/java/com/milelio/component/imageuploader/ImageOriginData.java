/*
 * Holds the source-file details of a picked image, read from a LocalMedia: its available path,
 * file name and size. ImageData embeds one, so these details sit nested inside each entry of the
 * JSON the uploader hands to script.
 */
package com.milelio.component.imageuploader;

import com.luck.picture.lib.entity.LocalMedia;

public class ImageOriginData {
    private String realPath;
    private String name;
    private long size;

    public ImageOriginData() {
    }

    public String getName() {
        return name;
    }

    public String getRealPath() {
        return realPath;
    }

    public long getSize() {
        return size;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRealPath(String realPath) {
        this.realPath = realPath;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public ImageOriginData(LocalMedia localMedia) {
        realPath = localMedia.getAvailablePath();
        name = localMedia.getFileName();
        size = localMedia.getSize();
    }
}
