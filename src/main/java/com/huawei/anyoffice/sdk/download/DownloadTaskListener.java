package com.huawei.anyoffice.sdk.download;

/**
 * Calls come in the order onPreStart, onProgressChanged several times, then exactly one of
 * onDownloadFinished or onDownlodFailed.
 */
public interface DownloadTaskListener
{
    /**
     * 准备开始下载
     * 
     * @param task
     *            下载任务
     */
    void onPreStart(DownloadTask task);

    /**
     * 下载进度改变
     * 
     * @param downloadedSize
     *            已下载大小 byte
     */
    void onProgressChanged(long downloadedSize);

    /**
     * 下载成功，通知可阅读结果
     */
    void onDownloadFinished(DownloadTask task);

    /**
     * 下载失败
     * 
     * @param task
     *            下载任务
     */
    void onDownlodFailed(DownloadTask task);
}
