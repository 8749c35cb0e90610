/*
 * Stand-in for the com.apihelper HTTP helper library (not served by any registry): only the members
 * the app calls, written from its callers.
 */
package com.apihelper;

/** A failed request: the HTTP status (or -1 when no answer came) and the answer's body text. */
public class Error {
    private final int code;
    private final String message;

    public Error(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public Error(Throwable cause) {
        this(-1, cause == null ? null : String.valueOf(cause.getMessage()));
    }

    public int getCode() {
        return code;
    }

    /** The body of the error answer as the server sent it (often JSON with an "error" field). */
    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "Error " + code + ": " + message;
    }
}
