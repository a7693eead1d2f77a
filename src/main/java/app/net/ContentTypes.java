/*
 * Request parameters: URL query values (sent in the query string) and files (sent as a
 * multipart/form-data body, each under the form field "file").
 */
package app.net;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import okhttp3.MediaType;

public final class ContentTypes {
    public static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json;charset=utf-8");
    public static final String FILE_FIELD = "file";

    public final LinkedHashMap<String, List<String>> urlParams = new LinkedHashMap<>();
    public final List<File> files = new ArrayList<>();

    public void addFile(File file) {
        files.add(file);
    }
}
