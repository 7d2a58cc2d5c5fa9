/*
 * A single-method interface whose implementation may throw SDCardUnmountedException while it
 * updates the cache directory.
 */
package com.huawei.anyoffice.sdk.doc.api;

import com.huawei.anyoffice.sdk.exception.SDCardUnmountedException;

public interface FileCryptAPI
{
    // 更新文档缓存目录，isDcFile为true时使用加密目录
    void updataTempDirWithIsEnc(boolean isDcFile) throws SDCardUnmountedException;
}
