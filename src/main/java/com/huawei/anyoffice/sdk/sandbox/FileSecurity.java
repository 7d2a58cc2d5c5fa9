package com.huawei.anyoffice.sdk.sandbox;

/**
 * A file of the SDK's sandboxed file system, whose storage is the native layer's. One instance
 * holds at most one open file: fsOpenFile, then fsReadFile or fsWriteFile, then fsCloseFile.
 */
public class FileSecurity {
	/**
	 * Looks up the path in the sandboxed file system, not on the device storage.
	 */
	public native boolean isExist(String path);

	/** The file's length in bytes; 0 or less when it is empty, missing or unreadable. */
	public native int fsGetFileLength(String path);

	/** Opens the file for reading ("r") or writing ("w", created or emptied). */
	public native boolean fsOpenFile(String path, String mode);

	/** Fills the whole buffer from the open file. */
	public native boolean fsReadFile(byte[] buffer);

	/** Writes the whole array to the open file. */
	public native boolean fsWriteFile(byte[] data);

	/**
	 * Ends the open started by fsOpenFile, so the instance can then open another file.
	 */
	public native boolean fsCloseFile();

	public native boolean fsRemove(String path);

	/** Creates the directory and any missing parents. */
	public native boolean fsCreateDir(String path);
}
