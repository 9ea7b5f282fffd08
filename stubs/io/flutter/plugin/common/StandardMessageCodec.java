// Stand-in for the Flutter engine's StandardMessageCodec, written from this project's callers:
// one type byte, then the value. Lists and maps go through writeValue/readValue for each entry.
package io.flutter.plugin.common;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StandardMessageCodec {

    /**
     * Flutter's codec also encodes Short, Byte, byte arrays and typed number arrays, which throw
     * here.
     */
    private static final byte NULL = 0, TRUE = 1, FALSE = 2, INT = 3, LONG = 4, DOUBLE = 6, STRING = 7, LIST = 12, MAP = 13;

    protected void writeValue(ByteArrayOutputStream stream, Object value) {
        byte[] text = value instanceof String ? ((String) value).getBytes(StandardCharsets.UTF_8) : new byte[0];
        // Every size here is a fixed four-byte int and doubles get no padding, unlike Flutter's
        // codec, which writes a size in one, three or five bytes and aligns doubles to eight.
        ByteBuffer head = ByteBuffer.allocate(9);
        if (value == null)
            head.put(NULL);
        else if (value instanceof Boolean)
            head.put((Boolean) value ? TRUE : FALSE);
        else if (value instanceof Integer)
            head.put(INT).putInt((Integer) value);
        else if (value instanceof Long)
            head.put(LONG).putLong((Long) value);
        else if (value instanceof Double)
            head.put(DOUBLE).putDouble((Double) value);
        else if (value instanceof String)
            head.put(STRING).putInt(text.length);
        else if (value instanceof List)
            head.put(LIST).putInt(((List<?>) value).size());
        else if (value instanceof Map)
            head.put(MAP).putInt(((Map<?, ?>) value).size());
        else
            throw new IllegalArgumentException("Unsupported value: " + value);
        stream.write(head.array(), 0, head.position());
        stream.writeBytes(text);
        if (value instanceof List)
            for (Object item : (List<?>) value)
                writeValue(stream, item);
        if (value instanceof Map)
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                writeValue(stream, entry.getKey());
                writeValue(stream, entry.getValue());
            }
    }

    protected final Object readValue(ByteBuffer buffer) {
        return readValueOfType(buffer.get(), buffer);
    }

    protected Object readValueOfType(byte type, ByteBuffer buffer) {
        switch (type) {
            case NULL: return null;
            case TRUE: return true;
            case FALSE: return false;
            case INT: return buffer.getInt();
            case LONG: return buffer.getLong();
            case DOUBLE: return buffer.getDouble();
            case STRING:
                byte[] text = new byte[buffer.getInt()];
                buffer.get(text);
                return new String(text, StandardCharsets.UTF_8);
            case LIST:
                List<Object> list = new ArrayList<>();
                for (int size = buffer.getInt(); list.size() < size; )
                    list.add(readValue(buffer));
                return list;
            case MAP:
                Map<Object, Object> map = new HashMap<>();
                for (int size = buffer.getInt(), i = 0; i < size; i++)
                    map.put(readValue(buffer), readValue(buffer));
                return map;
            default:
                throw new IllegalArgumentException("Message corrupted, type " + type);
        }
    }
}
