/*
 * Parse error that hands message, input and offset to ParseException; fillInStackTrace returns
 * this, so no stack trace is recorded.
 */
package aws.smithy.kotlin.runtime.time;

/**
 * Happens when trying to parse timestamps.
 */
public final class NoTraceParseException extends ParseException {

    @Override
    public final Throwable fillInStackTrace() {
        return this;
    }

    public NoTraceParseException(String message, String input, int errorOffset) {
        super(message, input, errorOffset);
    }
}
