package com.huawei.anyoffice.sdk.doc.api;

/**
 * An implementation that hands out its interface view (the doc managers' proxies).
 */
public interface SInterface<T>
{
    /**
     * T is the interface type handed to callers in place of the implementation.
     */
    T asInterface();
}
