/*
 * Snapshot of one picked image: the constructor copies file name and size from the picker's
 * LocalMedia and wraps the same media in an ImageOriginData. ImageUpLoader turns a list of these
 * into JSON with GsonUtils and passes it to its select callback.
 */
package com.milelio.component.imageuploader;

import com.luck.picture.lib.entity.LocalMedia;

public class ImageData {
    private String name;
    private long size;
    private ImageOriginData originData;

    public ImageData(LocalMedia localMedia) {
        originData = new ImageOriginData(localMedia);
        name = localMedia.getFileName();
        size = localMedia.getSize();
    }

    public String getName() {
        return name;
    }

    public ImageOriginData getOriginData() {
        return originData;
    }

    public long getSize() {
        return size;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOriginData(ImageOriginData originData) {
        this.originData = originData;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
