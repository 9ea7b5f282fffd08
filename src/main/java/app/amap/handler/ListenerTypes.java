package app.amap.handler;

import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

public class ListenerTypes {

    /**
     * Registers a callback for the call's target object, which the arguments hold under
     * "__this__", and replies to the call through methodResult.
     */
    public interface ListenerRegistration {
        /**
         * An exception thrown here becomes an error reply coded with the method name.
         */
        void register(Map<String, Object> args, MethodChannel.Result methodResult) throws Exception;
    }
}
