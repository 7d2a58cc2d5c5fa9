/*
 * Declares the document-opening operations: starting a viewer, reading a file's name, type, length
 * and existence, classifying its size, switching the cache directory and building WebView
 * responses. Callers classify a file with getAllowSize, then test the returned SizeLimit with
 * isOverSize or isEmptySize.
 */
package com.huawei.anyoffice.sdk.doc.api;

import android.content.Context;
import android.webkit.WebResourceResponse;

import com.huawei.anyoffice.sdk.exception.FileOpenFailedException;
import com.huawei.anyoffice.sdk.exception.SDCardUnmountedException;

public interface FileOperAPI
{
	/**
	 * The file type is passed in separately from the path, so the viewer is started with whatever
	 * type the caller supplies.
	 */
	public void openFile(Context context, String filePath,String fileType);
    
	//c架构 提取文档名字作为标题名
	public String getFileName(String filePath);
    
    //c架构 文档类型
	public String getFileType(String filePath) throws FileOpenFailedException;
    
	// c架构 是否当前支持打开的类型
	public boolean canOpenWithSDK(String fileType);
    
    //c架构 对文档大小的限制
	SizeLimit getAllowSize(String filePath, String fileType, long fileLen);
    
    //c架构 是否超出大小限制
	boolean isOverSize(SizeLimit size);
    
	//c架构 是否为空文件
	boolean isEmptySize(SizeLimit size);
    
	//c架构 文档长度
	int getFileLength(String filePath);
    
	// 是否图片类型
	boolean isSimpleImgType(String fileType);
	
    // 判断文件是否存在
	boolean isFileExist(String filePath);
    
	// 更新文档缓存目录（加密或非加密）
	void updateTmpDirectory(boolean isEnc) throws SDCardUnmountedException;

	// C架构 生成Web文件资源
	public WebResourceResponse createWebResourceResource(String filePath,
	        Context context);
    
	/**
	 * Result of getAllowSize, and the only input that isOverSize and isEmptySize accept.
	 */
	enum SizeLimit
	{
	    OVER_SIZE, EMPTY_SIZE, ALLAW_SIZE
	}
}
