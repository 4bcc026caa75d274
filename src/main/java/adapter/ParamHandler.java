/*
 * Applies one argument value to a request Builder, choosing the action by kind. Kind 0 treats the
 * value as a multipart part and adds it to the builder's multipart body. Any other kind stores the
 * value's string form as the request URL.
 */
package adapter;

import okhttp3.MultipartBody;

public final class ParamHandler extends Handler2 {
  public static final ParamHandler INSTANCE = new ParamHandler(0);

  // 0 adds a multipart part to the request, any other kind sets the request URL.
  public final int kind;

  public ParamHandler(int kind) {
    this.kind = kind;
  }

  @Override
  public final void apply(Builder builder, Object value) {
    switch (kind) {
      case 0: {
        MultipartBody.Part requestPart = (MultipartBody.Part) value;
        // A null part is skipped without error, so the request is built without that part.
        if (requestPart == null) {
          return;
        }
        MultipartBody.Builder requestBuilder = builder.requestBuilder;
        requestBuilder.addPart(requestPart);
        return;
      }

      default: {
        // A null URL value is not allowed and throws before the builder changes.
        if (value == null) {
          throw new NullPointerException(
                  "@Url parameter is null.");
        }
        // Any object is accepted here, and its toString() result becomes the URL.
        builder.url = value.toString();
        return;
      }
    }
  }
}
