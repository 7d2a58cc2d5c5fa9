package com.huawei.anyoffice.sdk.exception;

/**
 * Thrown when a file-open request intent is invalid.
 */
public class InvalidFileOpenRequest extends Exception
{
    private static final long serialVersionUID = 1L;

    /**
     * Without a message, getMessage() returns null, so handlers must not rely on it.
     */
    public InvalidFileOpenRequest()
    {
        super();
    }

    public InvalidFileOpenRequest(String message)
    {
        super(message);
    }
}
