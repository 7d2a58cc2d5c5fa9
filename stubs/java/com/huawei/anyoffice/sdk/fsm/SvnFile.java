// Stand-in for com.huawei.anyoffice.sdk.fsm.SvnFile, a file of the SDK's sandboxed file system
// (native libsvnapi) with the java.io.File API. The sandbox is not rebuilt: here it is a plain file
// at the path given, as the FileSecurity stand-in keeps them.
package com.huawei.anyoffice.sdk.fsm;

import java.io.File;

public class SvnFile extends File {
    public SvnFile(String path) {
        super(path);
    }
}
