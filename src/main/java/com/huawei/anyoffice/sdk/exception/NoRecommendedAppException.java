package com.huawei.anyoffice.sdk.exception;

/**
 * Thrown when no recommended app is found that can open the document.
 */
public class NoRecommendedAppException extends Exception
{
    /**
     * Fixed so the serialized form stays stable; the class adds no fields.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Checked: callers must catch or declare it. This form has no message.
     */
    public NoRecommendedAppException()
    {
        super();
    }

    public NoRecommendedAppException(String message)
    {
        super(message);
    }
}
