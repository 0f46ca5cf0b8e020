/*
 * Wraps a RequestBody and reports upload progress. Every byte the wrapped body writes passes
 * through a counting sink. After each write that sink calls the listener's onLoading with the
 * total length and the bytes written so far.
 */
package com.pelleza.ytly.net;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * 上传文件的 RequestBody：包装另一个 RequestBody，写出时回调上传进度
 */
public class FileRequestBody<T> extends RequestBody {
    private RequestBody mRequestBody;
    private HttpManage.UpLoadResultListener<T> mListener;

    public FileRequestBody(RequestBody requestBody, HttpManage.UpLoadResultListener<T> listener) {
        mRequestBody = requestBody;
        mListener = listener;
    }

    @Override
    public MediaType contentType() {
        return mRequestBody.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return mRequestBody.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // Reads the total once before writing, so each progress callback reports the same total.
        final long total = contentLength();
        BufferedSink bufferedSink = Okio.buffer(new ForwardingSink(sink) {
            long current = 0;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                // Forwards the bytes first, so current never counts bytes the underlying sink has
                // not received.
                super.write(source, byteCount);
                current += byteCount;
                mListener.onLoading(total, current);
            }
        });
        mRequestBody.writeTo(bufferedSink);
        // The buffer keeps the last bytes until this flush, which sends them and triggers the
        // final progress call.
        bufferedSink.flush();
    }
}
