/*
 * Stand-in for the chat app's SDK (com.tencent.mm.sdk, WXWebpageObject), which no registry here
 * serves. Only the members the SDK uses are present.
 */
package com.tencent.mm.sdk.modelmsg;

/** A web page to share: its link. */
public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;
}
