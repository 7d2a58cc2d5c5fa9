package com.huawei.anyoffice.sdk.exception;

/**
 * Thrown when the external storage (SD card) is not mounted.
 */
public class SDCardUnmountedException extends Exception
{
    private static final long serialVersionUID = 1L;

    public SDCardUnmountedException()
    {
        super();
    }

    /**
     * message is what getMessage returns; it may be null.
     */
    public SDCardUnmountedException(String message)
    {
        super(message);
    }
}
