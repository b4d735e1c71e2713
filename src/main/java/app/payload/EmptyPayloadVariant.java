/*
 * Mirrors EmptyPayload: each emptyBytes call encodes the literal into a new array, and the
 * constructor forwards its bytes to PayloadBase.
 */
package app.payload;

import java.nio.charset.StandardCharsets;

final class EmptyPayloadVariant extends PayloadBase {
    @Override
    protected final byte[] emptyBytes() {
        return "".getBytes(StandardCharsets.ISO_8859_1);
    }

    EmptyPayloadVariant(final byte[] bytes) {
        super(bytes);
    }
}
