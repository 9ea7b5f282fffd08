package app.amap;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.ServiceSettings;
import com.amap.api.services.routepoisearch.RoutePOISearch;
import com.amap.api.services.routepoisearch.RoutePOISearchQuery;

import app.amap.util.codec.FluttifyMessageCodec;

import io.flutter.embedding.engine.dart.DartMessenger;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.StandardMethodCodec;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;

/** Plays the host and the Dart side of SearchPlugin for the example and the tests. */
class DartSide {

    /**
     * Kept so tests can check that calls reach Dart on the main thread.
     */
    record Received(String channel, MethodCall call, Thread thread) {
    }

    final Context context = RuntimeEnvironment.getApplication();
    final DartMessenger messenger = new DartMessenger();
    final StandardMethodCodec codec = new StandardMethodCodec(new FluttifyMessageCodec());
    final List<Received> received = new ArrayList<>();

    DartSide() {
        // As an app does before it builds a search: the SDK refuses to work without this consent.
        ServiceSettings.updatePrivacyShow(context, true, true);
        ServiceSettings.updatePrivacyAgree(context, true);
        new SearchPlugin().onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(messenger));
    }

    /** A search for gas stations along a short drive. */
    RoutePOISearch routeSearch() throws AMapException {
        return new RoutePOISearch(context, new RoutePOISearchQuery(new LatLonPoint(39.99, 116.47),
                new LatLonPoint(39.98, 116.36), RoutePOISearch.DrivingDefault, RoutePOISearch.RoutePOISearchType.TypeGasStation, 250));
    }

    /** The decoded reply to a call of the plugin, null for not implemented; an error reply throws. */
    Object call(String method, Map<String, Object> args) {
        ByteBuffer[] reply = new ByteBuffer[1];
        // reply[0] is read as soon as send returns, which holds because DartMessenger runs the
        // handler and the reply before returning.
        messenger.send("app.amap/search", codec.encodeMethodCall(new MethodCall(method, args)), r -> reply[0] = r);
        // A null reply means no handler or notImplemented; an error envelope throws
        // IllegalStateException.
        return reply[0] == null ? null : codec.decodeEnvelope(reply[0]);
    }

    /** Listens on the callback channel that the plugin opens for the "class::method" call on target. */
    void listen(String method, Object target) {
        // Must match the plugin's name: hash 4711 gives
        // "...NearbySearch::addNearbyListener::Callback@4711". The hash is the same one the codec
        // sends for target.
        String channel = method + "::Callback@" + System.identityHashCode(target);
        new MethodChannel(messenger, channel, codec).setMethodCallHandler((call, result) -> {
            received.add(new Received(channel, call, Thread.currentThread()));
            result.success(null);
        });
    }

    /** Runs the main looper until count calls have reached Dart, or ten seconds have passed. */
    void await(int count) throws InterruptedException {
        // 200 rounds of 50 ms make the ten seconds; each round runs the tasks posted to the main
        // looper.
        for (int i = 0; i < 200 && received.size() < count; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
