/*
 * An asynchronous POST. The body is, in this order: multipart/form-data when params holds files
 * (each under the field "file", with params' URL values as form fields), the raw content with its
 * mediaType (upJson sets both), a form of params' URL values, or an empty body.
 */
package app.request;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import app.net.ContentTypes;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public final class PostRequest<T> extends HttpRequest<T> {
    public String content;
    public MediaType mediaType;

    public PostRequest(String url) {
        super(url);
    }

    public void upJson(JSONObject json) {
        this.content = json.toString();
        this.mediaType = ContentTypes.JSON_MEDIA_TYPE;
    }

    @Override
    protected String method() {
        return "POST";
    }

    @Override
    protected RequestBody body() {
        if (!params.files.isEmpty()) {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, List<String>> entry : params.urlParams.entrySet()) {
                for (String value : entry.getValue()) {
                    multipart.addFormDataPart(entry.getKey(), value);
                }
            }
            for (File file : params.files) {
                multipart.addFormDataPart(ContentTypes.FILE_FIELD, file.getName(),
                        RequestBody.create(file, MediaType.parse("application/octet-stream")));
            }
            return multipart.build();
        }
        if (content != null) {
            return RequestBody.create(content, mediaType);
        }
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, List<String>> entry : params.urlParams.entrySet()) {
            for (String value : entry.getValue()) {
                form.add(entry.getKey(), value);
            }
        }
        return form.build();
    }
}
