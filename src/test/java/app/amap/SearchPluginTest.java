/*
 * Each test gets its own DartSide, so a new plugin on a new messenger, and a NearbySearch taken
 * before and stopped after it. A test opens a listener channel, registers through the plugin and
 * checks the "success" reply. It then starts the SDK work and awaits the first forwarded call,
 * checking its thread, method name and arguments. The last test checks that unknown and failing
 * calls get replies and that the channel still serves afterwards.
 */
package app.amap;

import static app.amap.SearchPluginExample.NEARBY;
import static app.amap.SearchPluginExample.ROUTE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.amap.api.services.nearby.NearbySearch;
import com.amap.api.services.routepoisearch.RoutePOISearch;

import io.flutter.plugin.common.MethodCall;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchPluginTest {

    /**
     * JUnit makes a new instance for each test, so this field gives every test a messenger and
     * plugin of its own.
     */
    private final DartSide dart = new DartSide();
    private NearbySearch nearby;

    @Before
    public void getSearch() throws Exception {
        nearby = NearbySearch.getInstance(dart.context);
    }

    @After
    public void stopSearch() {
        // @After runs even when a test fails, so an upload started through
        // startUploadNearbyInfoAuto is stopped before the next test.
        nearby.stopUploadNearbyInfoAuto();
        NearbySearch.destroy();
    }

    /** The first call that reaches Dart, which must come on the main thread. */
    private MethodCall awaitCall() throws InterruptedException {
        // await returns quietly on timeout; if nothing arrived, get(0) below throws
        // IndexOutOfBoundsException and fails the test.
        dart.await(1);
        // await idles the main looper, so a callback delivered on any other thread fails here.
        assertSame(Looper.getMainLooper().getThread(), dart.received.get(0).thread());
        return dart.received.get(0).call();
    }

    @Test
    public void addNearbyListenerForwardsTheSearchAnswer() throws Exception {
        dart.listen(NEARBY + "addNearbyListener", nearby);
        assertEquals("success", dart.call(NEARBY + "addNearbyListener", Map.of("__this__", nearby)));
        nearby.searchNearbyInfoAsyn(new NearbySearch.NearbyQuery());
        MethodCall call = awaitCall();
        // A forwarded method is "Callback::", the listener interface and its method.
        assertEquals("Callback::com.amap.api.services.nearby.NearbySearch.NearbyListener::onNearbyInfoSearched", call.method);
        Map<?, ?> args = (Map<?, ?>) call.arguments;
        // containsKey tells a null sent under "var1" from a missing key, which get alone would
        // not.
        assertTrue(args.containsKey("var1"));
        assertNull(args.get("var1"));
        assertNotEquals(0, args.get("var2"));
    }

    @Test
    public void removeNearbyListenerRepliesSuccess() {
        assertEquals("success", dart.call(NEARBY + "removeNearbyListener", Map.of("__this__", nearby)));
    }

    @Test
    public void startUploadNearbyInfoAutoForwardsTheTimerCallback() throws Exception {
        dart.listen(NEARBY + "startUploadNearbyInfoAuto", nearby);
        assertEquals("success", dart.call(NEARBY + "startUploadNearbyInfoAuto", Map.of("__this__", nearby, "var2", 10000)));
        MethodCall call = awaitCall();
        assertEquals("Callback::com.amap.api.services.nearby.UploadInfoCallback::OnUploadInfoCallback", call.method);
        // The timer callback carries no arguments: the decoded empty map equals Map.of() because
        // Map equality compares entries, not classes.
        assertEquals(Map.of(), call.arguments);
    }

    @Test
    public void setPoiSearchListenerForwardsTheRouteAnswer() throws Exception {
        // A new RoutePOISearch has its own identity hash, so its callback channel differs from the
        // nearby ones.
        RoutePOISearch route = dart.routeSearch();
        dart.listen(ROUTE, route);
        assertEquals("success", dart.call(ROUTE, Map.of("__this__", route)));
        route.searchRoutePOIAsyn();
        MethodCall call = awaitCall();
        assertEquals("Callback::com.amap.api.services.routepoisearch.RoutePOISearch.OnRoutePOISearchListener::onRoutePoiSearched", call.method);
        assertNotEquals(0, ((Map<?, ?>) call.arguments).get("var2"));
    }

    @Test
    public void dispatchAnswersUnknownAndBadCallsAndKeepsServing() {
        // An unknown name gets a notImplemented reply, a null buffer, which DartSide.call returns
        // as null.
        assertNull(dart.call(NEARBY + "noSuchMethod", Map.of("__this__", nearby)));
        // Without "__this__" the call ends in an error reply, which decodeEnvelope turns into an
        // IllegalStateException.
        assertThrows(IllegalStateException.class, () -> dart.call(NEARBY + "addNearbyListener", Map.of()));
        // The same call with its target still succeeds, so the failed call left the dispatch
        // working.
        assertEquals("success", dart.call(NEARBY + "addNearbyListener", Map.of("__this__", nearby)));
    }
}
