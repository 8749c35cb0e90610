package com.ik.flightherolib.purchase.util;

/**
 * Represents the result of an in-app billing operation.
 * A result is composed of a response code (an integer) and possibly a
 * message (String).
 */
public class IabResult {
    /**
     * Response code.
     */
    public int response;
    /**
     * Message.
     */
    public String message;

    /**
     * Constuctor.
     *
     * @param response Response code.
     * @param message  Message.
     */
    public IabResult(int response, String message) {
        this.response = response;
        // A null or blank message is replaced by the description of the code. Otherwise the
        // description is appended, so "timeout" with code r gives "timeout (response: <description
        // of r>)".
        if (message == null || message.trim().length() == 0) {
            this.message = IabHelper.getResponseDesc(response);
        } else {
            this.message = message + " (response: " + IabHelper.getResponseDesc(response) + ")";
        }
    }

    public String getMessage() {
        return message;
    }

    /**
     * @return Errore code: integer.
     */
    public int getResponse() {
        return response;
    }

    /**
     * @return True if failure, false otherwise.
     */
    public boolean isFailure() {
        return !isSuccess();
    }

    /**
     * @return True if success, false otherwise.
     */
    public boolean isSuccess() {
        // Only code 0 counts as success; every other value, negative ones included, is a failure.
        return response == 0;
    }

    @Override
    public String toString() {
        return "IabResult: " + getMessage();
    }
}
