/*
 * Glide fetcher that decodes an in-memory data URI at once on the calling thread and hands back
 * the bytes wrapped in a ByteBuffer.
 */
package com.sunmi.max.sdk.glideOption.base64;

import android.util.Base64;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;

import java.nio.ByteBuffer;

/**
 * Decodes the payload of a "data:[type][;base64],payload" URI into bytes.
 */
public class Base64DataFetcher implements DataFetcher<ByteBuffer> {

    private final String model;

    public Base64DataFetcher(String model) {
        this.model = model;
    }

    @Override
    public void loadData(Priority priority, DataCallback<? super ByteBuffer> callback) {
        // Only the first comma is looked for. Nothing before it, including any ";base64" marker,
        // is checked.
        int comma = model.indexOf(',');
        if (comma < 0) {
            callback.onLoadFailed(new IllegalArgumentException("not a data uri: " + model));
            return;
        }
        try {
            // Everything after the comma is decoded with Base64.DEFAULT. Bad input throws
            // IllegalArgumentException, which is reported to Glide as a failed load.
            byte[] data = Base64.decode(model.substring(comma + 1), Base64.DEFAULT);
            callback.onDataReady(ByteBuffer.wrap(data));
        } catch (IllegalArgumentException e) {
            callback.onLoadFailed(e);
        }
    }

    @Override
    public void cleanup() {
    }

    @Override
    public void cancel() {
    }

    @Override
    public Class<ByteBuffer> getDataClass() {
        return ByteBuffer.class;
    }

    @Override
    public DataSource getDataSource() {
        // Reported as LOCAL because the bytes come from the model string itself, not from a
        // download.
        return DataSource.LOCAL;
    }
}
