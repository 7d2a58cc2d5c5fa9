package com.huawei.anyoffice.sdk.exception;

/**
 * Thrown when no user is logged in (authenticated) yet.
 */
public class UserNotAuthenticatedException extends Exception
{
    private static final long serialVersionUID = 1L;

    /**
     * Checked exception: callers must catch it or declare it in throws.
     */
    public UserNotAuthenticatedException()
    {
        super();
    }

    public UserNotAuthenticatedException(String message)
    {
        super(message);
    }
}
