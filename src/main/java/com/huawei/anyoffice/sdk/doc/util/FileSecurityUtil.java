/*
 * Resolves the per-app working folder on external storage, creating it when needed, and caches a
 * ContentResolver.
 */
package com.huawei.anyoffice.sdk.doc.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import com.huawei.anyoffice.sdk.exception.SDCardUnmountedException;

import java.io.File;
import java.io.IOException;

public class FileSecurityUtil {

    private static ContentResolver resolver = null;

    public static void setContext(Context context) {
        // Only the first context is kept; later calls leave the cached resolver unchanged.
        if(null == resolver) {
            resolver = context.getContentResolver();
            System.out.println("get resolver" + resolver);
        }
    }

    public static String fsGetWorkingPath(Context context)
    	throws SDCardUnmountedException {

        boolean bRet = false;

        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
        	throw new SDCardUnmountedException();
        }
        try {
        	String sdcardDirectory = Environment.getExternalStorageDirectory().getCanonicalPath();
        	PackageManager pm = context.getPackageManager();

        	String appLabel = context.getApplicationInfo().loadLabel(pm).toString();

        	// The folder is the external storage root joined with the app's display label, so two
        	// apps with the same label resolve to the same folder.
        	File workFile = new File(sdcardDirectory + File.separator + appLabel);


        	if (!workFile.exists())
        	{
        		bRet = workFile.mkdirs();
        		// A failed mkdirs is only logged; the path is still returned to the caller.
        		if ( bRet == false )
        		{
        			Log.e("SDK","mk dirs failed");
        		}
        	}

        	return workFile.getCanonicalPath();

        } catch (IOException e) {
			e.printStackTrace();
		}
        // Reached only when resolving a canonical path fails, so I/O errors surface as an
        // unmounted card.
        throw new SDCardUnmountedException();
    }

}
