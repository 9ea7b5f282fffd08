/*
 * DartSide attaches a fresh SearchPlugin to an in-process messenger. listen opens the callback
 * channel a registration sends to, named from the "class::method" call and the target's identity
 * hash. call then sends the method call through the plugin and decodes the reply before returning.
 * The SDK's later answers reach Dart on the main looper, which await pumps while it collects them
 * in received.
 */
package app.amap;

import com.amap.api.services.nearby.NearbySearch;
import com.amap.api.services.routepoisearch.RoutePOISearch;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: registers the four listeners through SearchPlugin, sets the SDK
 * going and prints every call that reaches the Dart side.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchPluginExample {

    /**
     * NEARBY ends in "::" so a method name is appended to it; ROUTE is already a whole call name.
     * SearchPluginTest imports both.
     */
    static final String NEARBY = "com.amap.api.services.nearby.NearbySearch::";
    static final String ROUTE = "com.amap.api.services.routepoisearch.RoutePOISearch::setPoiSearchListener";

    @Test
    public void run() throws Exception {
        DartSide dart = new DartSide();
        NearbySearch nearby = NearbySearch.getInstance(dart.context);
        RoutePOISearch route = dart.routeSearch();
        for (String method : new String[] {"addNearbyListener", "removeNearbyListener", "startUploadNearbyInfoAuto"}) {
            dart.listen(NEARBY + method, nearby);
        }
        dart.listen(ROUTE, route);

        System.out.println("addNearbyListener -> " + dart.call(NEARBY + "addNearbyListener", Map.of("__this__", nearby)));
        System.out.println("removeNearbyListener -> " + dart.call(NEARBY + "removeNearbyListener", Map.of("__this__", nearby)));
        System.out.println("startUploadNearbyInfoAuto -> "
                + dart.call(NEARBY + "startUploadNearbyInfoAuto", Map.of("__this__", nearby, "var2", 10000)));
        System.out.println("setPoiSearchListener -> " + dart.call(ROUTE, Map.of("__this__", route)));
        // No registration has this name, so the plugin answers notImplemented and this prints
        // null.
        System.out.println("noSuchMethod -> " + dart.call(NEARBY + "noSuchMethod", Map.of("__this__", nearby)));

        nearby.searchNearbyInfoAsyn(new NearbySearch.NearbyQuery());
        nearby.clearUserInfoAsyn();
        route.searchRoutePOIAsyn();
        // Gives up after ten seconds; with fewer than five calls the loop below prints only those
        // that arrived.
        dart.await(5);
        for (DartSide.Received received : dart.received) {
            System.out.println(received.channel() + " " + received.call().method + " " + received.call().arguments);
        }
        nearby.stopUploadNearbyInfoAuto();
        NearbySearch.destroy();
    }
}
