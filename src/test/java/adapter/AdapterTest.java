/*
 * Robolectric tests of the adapter package. The first starts a FirmwareUpdateServer, builds a
 * Retrofit service whose call adapter uses the platform's callback executor, and pumps the main
 * looper until a callback arrives. It then checks where that callback ran and what it received.
 * The other two tests cover how the param handlers change a request Builder, and a body wrapper
 * that keeps its bytes under a new media type.
 */
package adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.vallezo.android.sdk.firmware.api.OnyxOTAService;
import com.vallezo.android.sdk.firmware.data.Firmware;
import com.vallezo.android.sdk.firmware.server.FirmwareUpdateServer;
import com.vallezo.android.sdk.firmware.utils.FastJsonConverterFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okio.Buffer;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

@RunWith(RobolectricTestRunner.class)
public class AdapterTest {

    @Test
    public void androidPlatformDeliversCallbacksOnTheMainThread() throws Exception {
        Platform platform = Platform.PLATFORM;
        // PLATFORM must be the variant of kind 0; the final assertions contrast it with kind 2.
        assertEquals(0, ((PlatformVariant) platform).kind);
        // The server is stopped in finally, so a failed call or timeout still shuts it down.
        FirmwareUpdateServer server = new FirmwareUpdateServer(FirmwareUpdateServer.DEFAULT_CATALOGUE, 0);
        List<Object> results = new ArrayList<>();
        try {
            // The base URL ends in a slash, which Retrofit requires for resolving relative
            // endpoint paths.
            OnyxOTAService service = new Retrofit.Builder().baseUrl(server.host() + "/api/")
                    .addConverterFactory(FastJsonConverterFactory.create())
                    .addCallAdapterFactory(platform.newCallAdapter(platform.callbackExecutor()))
                    .build().create(OnyxOTAService.class);
            service.firmwareUpdate("{\"model\":\"robolectric\"}").enqueue(new Callback<Firmware>() {
                @Override
                public void onResponse(Call<Firmware> call, Response<Firmware> response) {
                    // Records the callback's looper, which is compared with the main looper at the
                    // end.
                    results.add(Looper.myLooper());
                    results.add(response.body().downloadUrlList.size());
                }

                @Override
                public void onFailure(Call<Firmware> call, Throwable t) {
                    // A failure stores the throwable, which then makes the final equality fail and
                    // show it.
                    results.add(t);
                }
            });
            // Up to 500 rounds of 10 ms, about 5 s in all; each round lets the network thread
            // progress and then runs whatever was posted to the main looper, which Robolectric
            // only runs when idled.
            for (int i = 0; i < 500 && results.isEmpty(); i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            server.stop();
        }
        // Exactly one success callback, run on the main looper, whose response lists one download
        // URL.
        assertEquals(List.of(Looper.getMainLooper(), 1), results);
        // Kind 2 has no callback executor, and for a null executor its adapter is the shared
        // DirectCallAdapter.
        assertNull(new PlatformVariant(2).callbackExecutor());
        assertSame(DirectCallAdapter.INSTANCE, new PlatformVariant(2).newCallAdapter(null));
    }

    @Test
    public void paramHandlersAddPartsOrSetTheUrl() throws Exception {
        Builder builder = new Builder();
        ParamHandler.INSTANCE.apply(builder, MultipartBody.Part.createFormData("k", "v"));
        // A null part adds nothing, so the built multipart body holds just the one form field.
        ParamHandler.INSTANCE.apply(builder, null);
        assertEquals(1, builder.requestBuilder.build().size());
        // Kind 1 sets the URL instead of adding a part; a null value throws with the message
        // checked below.
        new ParamHandler(1).apply(builder, "notes/1");
        assertEquals("notes/1", builder.url);
        assertEquals("@Url parameter is null.", assertThrows(NullPointerException.class, () -> new ParamHandler(1).apply(builder, null)).getMessage());
    }

    @Test
    public void wrappedBodyKeepsItsBytesUnderAnotherType() throws Exception {
        // Wraps a 3-byte text body, declaring it application/octet-stream.
        RequestBody wrapped = new WrappedResponseBody(RequestBody.create("abc", MediaType.get("text/plain")), MediaType.get("application/octet-stream"));
        Buffer sink = new Buffer();
        wrapped.writeTo(sink);
        assertEquals("abc", sink.readUtf8());
        // Length and bytes come from the wrapped body; only the reported content type changes.
        assertEquals(3, wrapped.contentLength());
        assertEquals("application/octet-stream", wrapped.contentType().toString());
    }
}
