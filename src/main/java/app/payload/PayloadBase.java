/*
 * An abstract payload base; each subclass supplies its own empty byte form.
 */
package app.payload;

abstract class PayloadBase {
    PayloadBase(final byte[] bytes) {
    }

    protected abstract byte[] emptyBytes();
}
