/*
 * A request body that keeps the delegate's length and bytes but reports its own media type in
 * place of the delegate's.
 */
package adapter;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

public final class WrappedResponseBody extends RequestBody {
  public final RequestBody delegate;
  public final MediaType mediaType;

  public WrappedResponseBody(RequestBody delegate, MediaType mediaType) {
    this.delegate = delegate;
    this.mediaType = mediaType;
  }

  @Override public final long contentLength() throws IOException {
    return delegate.contentLength();
  }

  /**
   * Returns the media type given to the constructor, which may be null, and never asks the
   * delegate.
   */
  @Override public final MediaType contentType() {
    return mediaType;
  }

  @Override public final void writeTo(BufferedSink sink) throws IOException {
    delegate.writeTo(sink);
  }
}
