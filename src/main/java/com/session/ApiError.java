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

    public static /* synthetic */ LogEntry buildRecord$default(ApiError apiError, String str, String str2, int i, Object obj) {
        if ((i & 2) != 0) {
            str2 = null;
        }
        return apiError.buildRecord(str, str2);
    }

    /**
     * @brief Builds a log record for this error.
     * @flow Uses the error text as the message, prefixed by the optional text and a separator
     * @edge_cases Without a prefix the message is the error text alone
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
