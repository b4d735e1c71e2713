/*
 * Payload type whose emptyBytes hook encodes a string literal as ISO-8859-1; its constructor
 * passes the given bytes to PayloadBase.
 */
package app.payload;

import java.nio.charset.StandardCharsets;

final class EmptyPayload extends PayloadBase {
    @Override
    protected final byte[] emptyBytes() {
        return "".getBytes(StandardCharsets.ISO_8859_1);
    }

    EmptyPayload(final byte[] bytes) {
        super(bytes);
    }
}
