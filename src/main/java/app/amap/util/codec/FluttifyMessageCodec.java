package app.amap.util.codec;

import io.flutter.plugin.common.StandardMessageCodec;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Passes the standard values through, nested ones too, and writes any other object as a reference:
 * its identity hash code, the same number the Dart side builds channel names from.
 */
public class FluttifyMessageCodec extends StandardMessageCodec {

    /**
     * Above every type byte the standard codec writes, so the two never clash.
     */
    private static final byte REFERENCE = (byte) 128;

    // Every object sent as a reference, by identity hash, shared by all codecs, so that a reference
    // read back is the very same object.
    private static final Map<Integer, Object> HEAP = new HashMap<>();

    @Override
    protected void writeValue(ByteArrayOutputStream stream, Object value) {
        // Lists and maps go to super, which writes each entry back through this method.
        if (value == null || value instanceof Boolean || value instanceof Integer || value instanceof Long
                || value instanceof Double || value instanceof String || value instanceof List || value instanceof Map) {
            super.writeValue(stream, value);
            return;
        }
        int hash = System.identityHashCode(value);
        HEAP.put(hash, value);
        stream.write(REFERENCE);
        // The hash follows as a standard int with its own type byte.
        super.writeValue(stream, hash);
    }

    @Override
    protected Object readValueOfType(byte type, ByteBuffer buffer) {
        if (type != REFERENCE) {
            return super.readValueOfType(type, buffer);
        }
        // A hash not in HEAP reads as null.
        return HEAP.get(readValue(buffer));
    }
}
