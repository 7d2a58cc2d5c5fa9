package com.huawei.anyoffice.sdk.exception;

/**
 * Thrown when the WPS app is not found.
 */
public class NoWPSAppFoundException extends Exception
{
    private static final long serialVersionUID = 1L;

    /**
     * Checked like the others; getMessage returns null for this form.
     */
    public NoWPSAppFoundException()
    {
        super();
    }

    public NoWPSAppFoundException(String message)
    {
        super(message);
    }
}
