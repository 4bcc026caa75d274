package adapter;

import okhttp3.MultipartBody;

/**
 * The request being built: its URL and its multipart parts.
 */
public final class Builder {
    public String url;
    public final MultipartBody.Builder requestBuilder = new MultipartBody.Builder();
}
