package com.ik.flightherolib.purchase.util;

/**
 * Exception thrown when something went wrong with in-app billing.
 * An IabException has an associated IabResult (an error).
 * To get the IAB result that caused this exception to be thrown,
 * call {@link #getResult()}.
 */
public class IabException extends Exception {
    /**
     * The result behind this exception; its message is also the exception's message.
     */
    public IabResult result;

    /**
     * Constructor. Creates the exception given an IabResult.
     *
     * @param r The IabResult that caused this exception to be
     *          constructed.
     */
    public IabException(IabResult r) {
        // No inner cause.
        this(r, null);
    }

    /**
     * @return The IabResult that caused this exception.
     */
    public IabResult getResult() {
        return result;
    }

    /**
     * IabException constructor.
     *
     * @param response Response code.
     * @param message  Message.
     */
    public IabException(int response, String message) {
        this(new IabResult(response, message));
    }

    /**
     * IabException constructor. Specify a response code
     * along with a descriptive message.
     *
     * @param response Response code.
     * @param message  Description of the error encountered.
     * @param cause    An inner exception if any.
     */
    public IabException(int response, String message, Exception cause) {
        this(new IabResult(response, message), cause);
    }

    /**
     * Constructor. Creates the exception given an IabResult object and an inner exception.
     *
     * @param r     The IabResult that caused this exception to be raised
     *              (whatever error code it may contain).
     * @param cause An inner exception.
     */
    public IabException(IabResult r, Exception cause) {
        // r must not be null, because its message is read here. That message already carries the
        // response description added by IabResult.
        super(r.getMessage(), cause);
        result = r;
    }
}
