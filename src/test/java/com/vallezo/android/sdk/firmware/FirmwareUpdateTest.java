/*
 * Runs the firmware update client against a local FirmwareUpdateServer started once for the class,
 * with the sdk.data.host system property set to its host. One test checks that an update check
 * offers the catalogue release, except when the build fingerprint is that release's own. Another
 * round-trips Firmware through the fastjson Retrofit converters. The last checks that
 * ServiceFactory reuses one client builder per base URL and rejects a base URL without a trailing
 * slash.
 */
package com.vallezo.android.sdk.firmware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.alibaba.fastjson2.JSONWriter;
import com.vallezo.android.sdk.firmware.action.FirmwareUpdateAction;
import com.vallezo.android.sdk.firmware.data.Firmware;
import com.vallezo.android.sdk.firmware.request.FirmwareUpdateRequest;
import com.vallezo.android.sdk.firmware.server.FirmwareUpdateServer;
import com.vallezo.android.sdk.firmware.utils.FastJsonConverterFactory;
import com.vallezo.android.sdk.firmware.utils.ServiceFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.lang.annotation.Annotation;
import java.util.List;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okio.Buffer;
import retrofit2.Converter;

@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateTest {
    /**
     * Empty annotation arrays are passed to the converter factory calls, where no annotations
     * apply.
     */
    private static final Annotation[] NONE = new Annotation[0];
    private static FirmwareUpdateServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // The server is built on the default catalogue with port 0. Its host() becomes the
        // sdk.data.host property before any test creates a request.
        server = new FirmwareUpdateServer(FirmwareUpdateServer.DEFAULT_CATALOGUE, 0);
        System.setProperty("sdk.data.host", server.host());
    }

    @AfterClass
    public static void stopServer() {
        // Stops the shared server once every test in the class has run.
        server.stop();
    }

    @Test
    public void updateCheckOffersTheCatalogueReleaseOnlyToAnotherBuild() {
        Context context = RuntimeEnvironment.getApplication();
        // blockingFirst waits for the first request emitted. With Robolectric's own fingerprint,
        // the catalogue firmware is offered with its single download URL.
        FirmwareUpdateRequest offered = new FirmwareUpdateAction(context).create().blockingFirst();
        assertTrue(offered.isResultFirmwareValid());
        assertEquals(List.of("http://127.0.0.1:8080/ota/robolectric-2.0.zip"), offered.getResultFirmware().downloadUrlList);

        // With the fingerprint set to the release's build, the check still returns a firmware but
        // marks it as not valid.
        ShadowBuild.setFingerprint("sample/robolectric/2.0:user/release-keys");
        FirmwareUpdateRequest current = new FirmwareUpdateAction(context).create().blockingFirst();
        assertNotNull(current.getResultFirmware());
        assertFalse(current.isResultFirmwareValid());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void fastJsonConvertersWriteAndReadJson() throws Exception {
        FastJsonConverterFactory factory = FastJsonConverterFactory.create();
        Firmware firmware = new Firmware();
        firmware.model = "m";
        // The request converter writes with default features, which omit null fields, so only
        // model appears in the JSON.
        RequestBody body = ((Converter<Firmware, RequestBody>) factory.requestBodyConverter(Firmware.class, NONE, NONE, null)).convert(firmware);
        Buffer written = new Buffer();
        body.writeTo(written);
        assertEquals("application/json; charset=UTF-8", body.contentType().toString());
        assertEquals("{\"model\":\"m\"}", written.readUtf8());

        // Once WriteNulls is set on the factory, converters created afterwards also write the null
        // downloadUrlList and fingerprint.
        factory.setSerializerFeatures(new JSONWriter.Feature[]{JSONWriter.Feature.WriteNulls});
        written.clear();
        ((Converter<Firmware, RequestBody>) factory.requestBodyConverter(Firmware.class, NONE, NONE, null)).convert(firmware).writeTo(written);
        assertEquals("{\"downloadUrlList\":null,\"fingerprint\":null,\"model\":\"m\"}", written.readUtf8());

        // The response converter reads the JSON body back into a Firmware, list field included.
        Firmware read = (Firmware) factory.responseBodyConverter(Firmware.class, NONE, null)
                .convert(ResponseBody.create("{\"model\":\"x\",\"downloadUrlList\":[\"u\"]}", null));
        assertEquals("x", read.model);
        assertEquals(List.of("u"), read.downloadUrlList);
    }

    @Test
    public void servicesShareOneClientPerBaseUrlThatMustEndInASlash() {
        // Two calls with the same base URL give the same builder object. A base URL lacking the
        // final slash throws IllegalArgumentException.
        assertSame(ServiceFactory.getBaseOkClientBuilder("http://127.0.0.1:1/api/"), ServiceFactory.getBaseOkClientBuilder("http://127.0.0.1:1/api/"));
        assertThrows(IllegalArgumentException.class, () -> ServiceFactory.getOTAService("http://127.0.0.1:1/api"));
    }
}
