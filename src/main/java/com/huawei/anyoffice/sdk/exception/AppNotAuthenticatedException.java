package com.huawei.anyoffice.sdk.exception;

/**
 * Thrown when the app or its user has not been authenticated.
 */
public class AppNotAuthenticatedException extends Exception
{
    /**
     * A fixed UID keeps serialized instances readable while the fields stay the same.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Without a message, getMessage() returns null.
     */
    public AppNotAuthenticatedException()
    {
        super();
    }

    public AppNotAuthenticatedException(String message)
    {
        super(message);
    }
}
