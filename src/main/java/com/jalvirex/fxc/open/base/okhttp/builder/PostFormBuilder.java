/*
 * build turns the collected url, params, headers and files into a POST Request and wraps it, with
 * id, in a RequestCall.
 */
package com.jalvirex.fxc.open.base.okhttp.builder;

import com.jalvirex.fxc.open.base.okhttp.request.RequestCall;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/** POST of form fields, multipart when files are added. */
public class PostFormBuilder extends OkHttpRequestBuilder<PostFormBuilder> {

    private static final class FileInput {
        final String key;
        final String filename;
        final File file;

        FileInput(String key, String filename, File file) {
            this.key = key;
            this.filename = filename;
            this.file = file;
        }
    }

    /**
     * Kept in adding order; the same key may appear more than once, each becoming its own part.
     */
    private final List<FileInput> files = new ArrayList<FileInput>();

    public PostFormBuilder addFile(String key, String filename, File file) {
        files.add(new FileInput(key, filename, file));
        return this;
    }

    @Override
    public RequestCall build() {
        RequestBody body;
        // Example: params {a=1, b=2} with no files gives the url-encoded body "a=1&b=2".
        if (files.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                // Entries with a null key or value are skipped silently in both body types, so
                // such a field is simply not sent.
                if (e.getKey() != null && e.getValue() != null) {
                    form.add(e.getKey(), e.getValue());
                }
            }
            body = form.build();
        } else {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (e.getKey() != null && e.getValue() != null) {
                    multipart.addFormDataPart(e.getKey(), e.getValue());
                }
            }
            for (FileInput f : files) {
                // Every file goes as application/octet-stream under its key and filename, whatever
                // its real type.
                multipart.addFormDataPart(f.key, f.filename,
                        RequestBody.create(MediaType.parse("application/octet-stream"), f.file));
            }
            body = multipart.build();
        }
        // url must have been set before build.
        Request.Builder request = new Request.Builder().url(url).post(body);
        for (Map.Entry<String, String> h : headers.entrySet()) {
            // header() replaces any earlier value of the same name; the map already holds one
            // value per name.
            request.header(h.getKey(), h.getValue());
        }
        return new RequestCall(request.build(), id);
    }
}
