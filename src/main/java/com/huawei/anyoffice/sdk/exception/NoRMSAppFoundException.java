package com.huawei.anyoffice.sdk.exception;

/**
 * Thrown when no RMS app is found that can open the document.
 */
public class NoRMSAppFoundException extends Exception
{
    private static final long serialVersionUID = 1L;

    /**
     * Without a message, getMessage() returns null, so handlers must not rely on it.
     */
    public NoRMSAppFoundException()
    {
        super();
    }

    public NoRMSAppFoundException(String message)
    {
        super(message);
    }
}
