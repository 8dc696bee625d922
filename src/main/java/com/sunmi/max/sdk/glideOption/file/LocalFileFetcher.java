/*
 * Glide data fetcher that resolves its model string through MaxFile and hands the opened
 * InputStream to Glide's callback. When MaxFile cannot resolve the model, or cannot read it, the
 * load fails with a FileNotFoundException that carries the model text. The stream is kept in a
 * field so that cleanup can close it once Glide is done with it. Calls come in order: loadData,
 * then cleanup.
 */
package com.sunmi.max.sdk.glideOption.file;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;
import com.milelio.core.file.MaxFile;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Opens a "file://" model through MaxFile, so the runtime's file://{app|cache|download|document|assets}/
 * dirs and plain file:///paths both load.
 */
public class LocalFileFetcher implements DataFetcher<InputStream> {

    private final String model;
    /**
     * Set by loadData and left null when the load failed, so cleanup has nothing to close in that
     * case.
     */
    private InputStream stream;

    public LocalFileFetcher(String model) {
        this.model = model;
    }

    @Override
    public void loadData(Priority priority, DataCallback<? super InputStream> callback) {
        MaxFile file = MaxFile.from(model);
        // A null from MaxFile.from and a null from read both end in the same failure path below.
        stream = file == null ? null : file.read();
        if (stream == null) {
            callback.onLoadFailed(new FileNotFoundException(model));
        } else {
            callback.onDataReady(stream);
        }
    }

    @Override
    public void cleanup() {
        // Guards against a failed load or a cleanup that comes before any loadData.
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException ignored) {
                // nothing to do
            }
        }
    }

    @Override
    public void cancel() {
    }

    @Override
    public Class<InputStream> getDataClass() {
        return InputStream.class;
    }

    @Override
    public DataSource getDataSource() {
        return DataSource.LOCAL;
    }
}
