package adapter;

import http.MediaType;
import http.ResponseBody;

import buffer.BufferedSink;

/**
 * This keeps the delegate's length and bytes but reports the given media type in place of the
 * delegate's own.
 */
public final class WrappedResponseBody extends ResponseBody {
  public final ResponseBody delegate;
  public final MediaType mediaType;

  public WrappedResponseBody(ResponseBody delegate, MediaType mediaType) {
    this.delegate = delegate;
    this.mediaType = mediaType;
  }

  @Override public final long contentLength() {
    return delegate.contentLength();
  }

  @Override public final MediaType contentType() {
    return mediaType;
  }

  @Override public final void writeTo(BufferedSink sink) {
    delegate.writeTo(sink);
  }
}
