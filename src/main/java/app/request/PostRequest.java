/*
 * An asynchronous POST. The body is, in this order: multipart/form-data when params holds files
 * (each under the field "file"), the raw content with its mediaType (upJson sets both), or an
 * empty body.
 */
package app.request;

import java.io.File;

import org.json.JSONObject;

import app.net.ContentTypes;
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
            for (File file : params.files) {
                multipart.addFormDataPart(ContentTypes.FILE_FIELD, file.getName(),
                        RequestBody.create(file, MediaType.parse("application/octet-stream")));
            }
            return multipart.build();
        }
        if (content != null) {
            return RequestBody.create(content, mediaType);
        }
        return RequestBody.create(new byte[0], null);
    }
}
