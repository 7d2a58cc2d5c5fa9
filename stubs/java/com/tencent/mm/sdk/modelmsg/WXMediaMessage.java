/*
 * Stand-in for the chat app's SDK (com.tencent.mm.sdk, WXMediaMessage), which no registry here
 * serves. Only the members the SDK uses are present.
 */
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/** A message with a title, a description, a thumbnail and a media object. */
public class WXMediaMessage {
    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    /** The content of a message, such as a web page. */
    public interface IMediaObject {
    }

    /** Keeps the thumbnail as PNG bytes. */
    public final void setThumbImage(Bitmap image) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, out);
        thumbData = out.toByteArray();
    }
}
