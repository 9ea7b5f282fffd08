/*
 * Maps method-name keys to handlers that attach listeners to AMap nearby and route-POI search
 * objects, then forward every listener event to Dart over a MethodChannel tied to that one search
 * object. createListenerMap returns a ListenerFactory whose constructor fills four entries. Each
 * entry builds a callback object that opens its own channel and keeps a main-looper Handler. When
 * the SDK fires an event, the callback copies the arguments into a Runnable task and posts it. The
 * task then calls invokeMethod on the main thread, with arguments keyed "var1", "var2".
 */
package app.amap.callback;

import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.nearby.NearbySearch;
import com.amap.api.services.nearby.NearbySearchResult;
import com.amap.api.services.nearby.UploadInfo;
import com.amap.api.services.nearby.UploadInfoCallback;
import com.amap.api.services.routepoisearch.RoutePOISearch;
import com.amap.api.services.routepoisearch.RoutePOISearchResult;

import app.amap.handler.ListenerTypes;
import app.amap.util.FluttifyDebug;
import app.amap.util.codec.FluttifyMessageCodec;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.StandardMethodCodec;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("ALL")
public class CallbackRegistry {

    /**
     * The map's keys are "Class::method" strings and must match exactly what the Dart side sends.
     * A key not listed here gives null from get, so the caller must handle lookups that are not
     * registered.
     */
    @SuppressWarnings("ALL")
    private static class ListenerFactory extends HashMap<String, ListenerTypes.ListenerRegistration> {

        ListenerFactory(BinaryMessenger messenger) {
            // Each entry takes its target from "__this__", registers the callback built for it and
            // replies "success". Arguments are keyed by position, as in the callbacks.
            put("com.amap.api.services.nearby.NearbySearch::addNearbyListener", (args, methodResult) -> {
                // If args has no "__this__", search is null and the next line throws
                // NullPointerException before any reply is sent. A value of another type fails
                // here with ClassCastException.
                NearbySearch search = (NearbySearch) args.get("__this__");
                // Each call builds a new NearbySearchCallback, so calling addNearbyListener twice
                // on one search registers two listener objects on channels with the same name.
                search.addNearbyListener(new NearbySearchCallback(messenger, search));
                methodResult.success("success");
            });
            put("com.amap.api.services.nearby.NearbySearch::removeNearbyListener", (args, methodResult) -> {
                NearbySearch search = (NearbySearch) args.get("__this__");
                search.removeNearbyListener(new RemoveNearbySearchCallback(messenger, search));
                methodResult.success("success");
            });
            // The SDK gets the upload callback first, then the value stored under "var2".
            put("com.amap.api.services.nearby.NearbySearch::startUploadNearbyInfoAuto", (args, methodResult) -> {
                NearbySearch search = (NearbySearch) args.get("__this__");
                // The (int) cast unboxes an Integer. A missing "var2" throws NullPointerException,
                // and a Long or Double throws ClassCastException, so the Dart side must send a
                // plain int.
                search.startUploadNearbyInfoAuto(new UploadInfoCallbackHandler(messenger, search), (int) args.get("var2"));
                methodResult.success("success");
            });
            put("com.amap.api.services.routepoisearch.RoutePOISearch::setPoiSearchListener", (args, methodResult) -> {
                // The target cast here is RoutePOISearch, so a NearbySearch under "__this__" fails
                // this entry with ClassCastException.
                RoutePOISearch search = (RoutePOISearch) args.get("__this__");
                search.setPoiSearchListener(new RoutePoiSearchCallback(messenger, search));
                methodResult.success("success");
            });
        }

        /**
         * Turns each SDK upload request into a message on the Dart side, without waiting for an
         * answer.
         */
        @SuppressWarnings("ALL")
        class UploadInfoCallbackHandler implements UploadInfoCallback {

            /**
             * Built once in the constructor and reused for every event this object forwards.
             */
            final MethodChannel channel;
            final BinaryMessenger messenger;
            final NearbySearch search;


            /**
             * Bound to the main looper so invokeMethod always runs on the main thread, which
             * Flutter platform channels expect, whatever thread the SDK calls back on.
             */
            final Handler handler;

            UploadInfoCallbackHandler(BinaryMessenger messenger, NearbySearch search) {
                this.messenger = messenger;
                this.search = search;
                // The channel name ends with the identity hash of the search object. For a hash of
                // 12345 the name is
                // "com.amap.api.services.nearby.NearbySearch::startUploadNearbyInfoAuto::Callback@12345",
                // and the Dart side must build the same string to receive these events.
                channel = new MethodChannel(
                    messenger,
                        "com.amap.api.services.nearby.NearbySearch::startUploadNearbyInfoAuto::Callback@" + System.identityHashCode(search),
                        new StandardMethodCodec(new FluttifyMessageCodec()));

                handler = new Handler(Looper.getMainLooper());
            }

            /**
             * Returns null at once, because the posted task runs later on the main thread and its
             * Dart reply is never read back into this method.
             */
            @SuppressWarnings("all")
            public UploadInfo OnUploadInfoCallback() {
                if (FluttifyDebug.isDebugEnabled())
                    android.util.Log.d("java-callback", "fluttify-java-callback: " + "OnUploadInfoCallback()");

                handler.post(new UploadInfoCallbackTask());


                return null;
            }

            @SuppressWarnings("ALL")
            class UploadInfoCallbackTask implements Runnable {


                @Override
                public void run() {
                    // No result callback is given to invokeMethod, so any value the Dart handler
                    // returns is dropped. The map is empty because the SDK method takes no
                    // arguments.
                    channel.invokeMethod("Callback::com.amap.api.services.nearby.UploadInfoCallback::OnUploadInfoCallback", new HashMap<String, Object>());
                }
            }
        }

        /**
         * Forwards all three NearbyListener events on a single channel, telling them apart only by
         * method name. Posts to one Handler run in the order they were posted, so Dart sees events
         * in the order the SDK delivered them.
         */
        @SuppressWarnings("ALL")
        class NearbySearchCallback implements NearbySearch.NearbyListener {

            final MethodChannel channel;
            final BinaryMessenger messenger;
            final NearbySearch search;


            final Handler handler;

            NearbySearchCallback(BinaryMessenger messenger, NearbySearch search) {
                this.messenger = messenger;
                this.search = search;
                channel = new MethodChannel(
                    messenger,
                        "com.amap.api.services.nearby.NearbySearch::addNearbyListener::Callback@" + System.identityHashCode(search),
                        new StandardMethodCodec(new FluttifyMessageCodec()));

                handler = new Handler(Looper.getMainLooper());
            }

            @SuppressWarnings("all")
            public void onNearbyInfoSearched(NearbySearchResult nearbySearchResult, int code) {
                if (FluttifyDebug.isDebugEnabled())
                    android.util.Log.d("java-callback", "fluttify-java-callback: " + "onNearbyInfoSearched" + "(" + nearbySearchResult + code + ")");

                // Result and code are copied into the task because run executes later, after this
                // method has returned.
                handler.post(new NearbyInfoSearchedTask(nearbySearchResult, code));
            }

            @SuppressWarnings("ALL")
            class NearbyInfoSearchedTask implements Runnable {

                final NearbySearchResult result;
                final int code;

                NearbyInfoSearchedTask(NearbySearchResult result, int code) {
                    this.result = result;
                    this.code = code;
                }

                @Override
                public void run() {
                    // The double-brace map is an anonymous HashMap subclass filled in its
                    // initializer. The channel's codec encodes it, so the codec must handle a
                    // NearbySearchResult stored under "var1".
                    channel.invokeMethod("Callback::com.amap.api.services.nearby.NearbySearch.NearbyListener::onNearbyInfoSearched", new HashMap<String, Object>(){
                        {
                            put("var1", result);
                            put("var2", code);
                        }
                    } );
                }
            }

            @SuppressWarnings("all")
            public void onUserInfoCleared(int code) {
                if (FluttifyDebug.isDebugEnabled())
                    android.util.Log.d("java-callback", "fluttify-java-callback: " + "onUserInfoCleared" + "(" + code + ")");

                // Only the code is forwarded, as "var1" in the task below.
                handler.post(new UserInfoClearedTask(code));
            }

            @SuppressWarnings("ALL")
            class UserInfoClearedTask implements Runnable {

                final int code;

                UserInfoClearedTask(int code) {
                    this.code = code;
                }

                @Override
                public void run() {
                    channel.invokeMethod("Callback::com.amap.api.services.nearby.NearbySearch.NearbyListener::onUserInfoCleared", new HashMap<String, Object>(){
                        {
                            put("var1", code);
                        }
                    } );
                }
            }

            @SuppressWarnings("all")
            public void onNearbyInfoUploaded(int code) {
                if (FluttifyDebug.isDebugEnabled())
                    android.util.Log.d("java-callback", "fluttify-java-callback: " + "onNearbyInfoUploaded" + "(" + code + ")");

                // Posted like the other events, so it keeps its order relative to search and clear
                // events from the same listener.
                handler.post(new NearbyInfoUploadedTask(code));
            }

            @SuppressWarnings("ALL")
            class NearbyInfoUploadedTask implements Runnable {

                final int code;

                NearbyInfoUploadedTask(int code) {
                    this.code = code;
                }

                @Override
                public void run() {
                    channel.invokeMethod("Callback::com.amap.api.services.nearby.NearbySearch.NearbyListener::onNearbyInfoUploaded", new HashMap<String, Object>(){
                        {
                            put("var1", code);
                        }
                    } );
                }
            }
        }

        /**
         * Same three events and payloads as NearbySearchCallback. They go out on a channel whose
         * name contains "::removeNearbyListener::Callback@", so a Dart listener on the
         * addNearbyListener channel does not receive them.
         */
        @SuppressWarnings("ALL")
        class RemoveNearbySearchCallback implements NearbySearch.NearbyListener {

            final MethodChannel channel;
            final BinaryMessenger messenger;
            final NearbySearch search;


            final Handler handler;

            RemoveNearbySearchCallback(BinaryMessenger messenger, NearbySearch search) {
                this.messenger = messenger;
                this.search = search;
                channel = new MethodChannel(
                    messenger,
                        "com.amap.api.services.nearby.NearbySearch::removeNearbyListener::Callback@" + System.identityHashCode(search),
                        new StandardMethodCodec(new FluttifyMessageCodec()));

                handler = new Handler(Looper.getMainLooper());
            }

            @SuppressWarnings("all")
            public void onNearbyInfoSearched(NearbySearchResult nearbySearchResult, int code) {
                if (FluttifyDebug.isDebugEnabled())
                    android.util.Log.d("java-callback", "fluttify-java-callback: " + "onNearbyInfoSearched" + "(" + nearbySearchResult + code + ")");

                // Same hand-off as the add-side callback: copy the arguments, then post so that
                // run happens on the main thread.
                handler.post(new NearbyInfoSearchedTask(nearbySearchResult, code));
            }

            @SuppressWarnings("ALL")
            class NearbyInfoSearchedTask implements Runnable {

                final NearbySearchResult result;
                final int code;

                NearbyInfoSearchedTask(NearbySearchResult result, int code) {
                    this.result = result;
                    this.code = code;
                }

                @Override
                public void run() {
                    channel.invokeMethod("Callback::com.amap.api.services.nearby.NearbySearch.NearbyListener::onNearbyInfoSearched", new HashMap<String, Object>(){
                        {
                            put("var1", result);
                            put("var2", code);
                        }
                    } );
                }
            }

            @SuppressWarnings("all")
            public void onUserInfoCleared(int code) {
                if (FluttifyDebug.isDebugEnabled())
                    android.util.Log.d("java-callback", "fluttify-java-callback: " + "onUserInfoCleared" + "(" + code + ")");

                handler.post(new UserInfoClearedTask(code));
            }

            @SuppressWarnings("ALL")
            class UserInfoClearedTask implements Runnable {

                final int code;

                UserInfoClearedTask(int code) {
                    this.code = code;
                }

                @Override
                public void run() {
                    // The method name string is the same as on the add-side channel. Only the
                    // channel name separates the two listener kinds.
                    channel.invokeMethod("Callback::com.amap.api.services.nearby.NearbySearch.NearbyListener::onUserInfoCleared", new HashMap<String, Object>(){
                        {
                            put("var1", code);
                        }
                    } );
                }
            }

            @SuppressWarnings("all")
            public void onNearbyInfoUploaded(int code) {
                if (FluttifyDebug.isDebugEnabled())
                    android.util.Log.d("java-callback", "fluttify-java-callback: " + "onNearbyInfoUploaded" + "(" + code + ")");

                handler.post(new NearbyInfoUploadedTask(code));
            }

            @SuppressWarnings("ALL")
            class NearbyInfoUploadedTask implements Runnable {

                final int code;

                NearbyInfoUploadedTask(int code) {
                    this.code = code;
                }

                @Override
                public void run() {
                    channel.invokeMethod("Callback::com.amap.api.services.nearby.NearbySearch.NearbyListener::onNearbyInfoUploaded", new HashMap<String, Object>(){
                        {
                            put("var1", code);
                        }
                    } );
                }
            }
        }

        /**
         * Forwards the route-POI search result with its code on a channel named after
         * setPoiSearchListener and the identity hash of the RoutePOISearch.
         */
        @SuppressWarnings("ALL")
        class RoutePoiSearchCallback implements RoutePOISearch.OnRoutePOISearchListener {

            final MethodChannel channel;
            final BinaryMessenger messenger;
            final RoutePOISearch search;


            final Handler handler;

            RoutePoiSearchCallback(BinaryMessenger messenger, RoutePOISearch search) {
                this.messenger = messenger;
                this.search = search;
                channel = new MethodChannel(
                    messenger,
                        "com.amap.api.services.routepoisearch.RoutePOISearch::setPoiSearchListener::Callback@" + System.identityHashCode(search),
                        new StandardMethodCodec(new FluttifyMessageCodec()));

                handler = new Handler(Looper.getMainLooper());
            }

            @SuppressWarnings("all")
            public void onRoutePoiSearched(RoutePOISearchResult routePOISearchResult, int code) {
                if (FluttifyDebug.isDebugEnabled())
                    android.util.Log.d("java-callback", "fluttify-java-callback: " + "onRoutePoiSearched" + "(" + routePOISearchResult + code + ")");

                // The result object itself is captured rather than copied, so the task sends
                // whatever state it holds when run executes.
                handler.post(new RoutePoiSearchedTask(routePOISearchResult, code));
            }

            @SuppressWarnings("ALL")
            class RoutePoiSearchedTask implements Runnable {

                final RoutePOISearchResult result;
                final int code;

                RoutePoiSearchedTask(RoutePOISearchResult result, int code) {
                    this.result = result;
                    this.code = code;
                }

                @Override
                public void run() {
                    // "var1" carries the RoutePOISearchResult and "var2" the int code, matching
                    // the positional keys used by the nearby callbacks.
                    channel.invokeMethod("Callback::com.amap.api.services.routepoisearch.RoutePOISearch.OnRoutePOISearchListener::onRoutePoiSearched", new HashMap<String, Object>(){
                        {
                            put("var1", result);
                            put("var2", code);
                        }
                    } );
                }
            }
        }
    }


    /**
     * Every call builds a new map, whose handlers capture this messenger. Channels opened by
     * callbacks from this map all go through that messenger.
     */
    static public Map<String, ListenerTypes.ListenerRegistration> createListenerMap(BinaryMessenger messenger) {
        return new ListenerFactory(messenger);
    }
}
