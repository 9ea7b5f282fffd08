// Stand-in for the Flutter engine's StandardMethodCodec, written from this project's callers.
package io.flutter.plugin.common;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

public final class StandardMethodCodec {

    private final StandardMessageCodec messageCodec;

    public StandardMethodCodec(StandardMessageCodec messageCodec) {
        this.messageCodec = messageCodec;
    }

    public ByteBuffer encodeMethodCall(MethodCall call) {
        return encode(null, call.method, call.arguments);
    }

    public MethodCall decodeMethodCall(ByteBuffer message) {
        return new MethodCall((String) messageCodec.readValue(message), messageCodec.readValue(message));
    }

    public ByteBuffer encodeSuccessEnvelope(Object result) {
        return encode(0, result);
    }

    public ByteBuffer encodeErrorEnvelope(String errorCode, String errorMessage, Object errorDetails) {
        return encode(1, errorCode, errorMessage, errorDetails);
    }

    /** Returns the result of a success envelope; an error envelope throws with its code and message. */
    public Object decodeEnvelope(ByteBuffer envelope) {
        if (envelope.get() == 0)
            return messageCodec.readValue(envelope);
        // Flutter's codec throws FlutterException with the code, message and details; this stub
        // throws IllegalStateException with only code and message.
        throw new IllegalStateException(messageCodec.readValue(envelope) + ": " + messageCodec.readValue(envelope));
    }

    private ByteBuffer encode(Integer envelope, Object... values) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        if (envelope != null)
            stream.write(envelope);
        for (Object value : values)
            messageCodec.writeValue(stream, value);
        return ByteBuffer.wrap(stream.toByteArray());
    }
}
