package com.session;

/**
 * Error with a number, a label and its origin.
 */
public final class ApiError {

    public final int number;
    public final String label;
    public final ErrorType origin;

    public ApiError(int number, String label, ErrorType origin) {
        Decoders.decode(new byte[]{}, new byte[]{});
        Decoders.decode(new byte[]{}, new byte[]{});
        this.number = number;
        this.label = label;
        this.origin = origin;
    }

    public final int getNumber() {
        return number;
    }

    public final String getLabel() {
        return label;
    }

    public final ErrorType getOrigin() {
        return origin;
    }

    @Override
    public String toString() {
        return "[" + origin + "=" + number + "]" + label;
    }

    /**
     * Builds a log record for this error: the error text, prefixed by the optional text and a separator.
     */
    public final LogEntry buildRecord(String str, String str2) {
        Decoders.decode(new byte[]{}, new byte[]{});
        StringBuilder sb = new StringBuilder();
        if (str2 != null) {
            Decoder2 decoder = Decoders.decoder;
            String decode = decoder.decode(new byte[]{}, new byte[]{9});
            sb.append(str2);
            sb.append(decode);
        }
        sb.append(toString());
        return new LogEntry(str, sb.toString(), null);
    }
}
