/*
 * Round-trips call arguments through two separate codec instances. Plain values come back equal,
 * and an SDK object comes back as the same instance, because the static HEAP shared by all codecs
 * maps its identity hash back to it.
 */
package app.amap.util.codec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.amap.api.services.nearby.NearbySearchResult;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.StandardMethodCodec;

import java.util.List;
import java.util.Map;

import org.junit.Test;

public class FluttifyMessageCodecTest {

    @Test
    public void sdkObjectsComeBackAsTheSameObjectBesidePlainValues() {
        NearbySearchResult result = new NearbySearchResult();
        // The long, boolean and double nested in "var2" check that standard values keep their
        // types inside a map.
        Map<String, Object> args = Map.of("var1", List.of(result, 1901), "var2", Map.of("code", 2L, "ok", true, "x", 0.5));
        // Each callback builds its own codec, so the reading side is another instance.
        MethodCall call = new StandardMethodCodec(new FluttifyMessageCodec()).decodeMethodCall(
                new StandardMethodCodec(new FluttifyMessageCodec()).encodeMethodCall(new MethodCall("call", args)));
        Map<?, ?> decoded = (Map<?, ?>) call.arguments;
        // assertSame, not assertEquals: the reference must resolve to the very object written.
        assertSame(result, ((List<?>) decoded.get("var1")).get(0));
        assertEquals(1901, ((List<?>) decoded.get("var1")).get(1));
        assertEquals(args.get("var2"), decoded.get("var2"));
    }
}
