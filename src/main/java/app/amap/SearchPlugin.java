package app.amap;

import app.amap.callback.CallbackRegistry;
import app.amap.handler.ListenerTypes;
import app.amap.util.codec.FluttifyMessageCodec;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.StandardMethodCodec;

import java.util.Map;

/**
 * The plugin's start: the Flutter host attaches it, and each call on "app.amap/search" is routed
 * to the listener registration of the same "class::method" name.
 */
@SuppressWarnings("unchecked")
public class SearchPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {

    private MethodChannel channel;
    private Map<String, ListenerTypes.ListenerRegistration> registrations;

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        BinaryMessenger messenger = binding.getBinaryMessenger();
        // The codec sends SDK objects as references, so "__this__" and other object arguments
        // arrive as the objects themselves.
        channel = new MethodChannel(messenger, "app.amap/search", new StandardMethodCodec(new FluttifyMessageCodec()));
        // The map is in place before the handler is set, so onMethodCall never reads it as null.
        registrations = CallbackRegistry.createListenerMap(messenger);
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Unknown names, such as "...::noSuchMethod", are answered notImplemented.
        ListenerTypes.ListenerRegistration registration = registrations.get(call.method);
        if (registration == null) {
            result.notImplemented();
            return;
        }
        try {
            // Arguments that are not a map throw ClassCastException here and get an error reply
            // below.
            registration.register((Map<String, Object>) call.arguments, result);
        } catch (Exception e) {
            // One bad call is answered with an error, so it does not crash the host.
            result.error(call.method, e.getMessage(), null);
        }
    }
}
