/*
 * Stand-in for the chat app's SDK (com.tencent.mm.sdk, SendMessageToWX), which no registry here
 * serves. Only the members the SDK uses are present.
 */
package com.tencent.mm.sdk.modelmsg;

public final class SendMessageToWX {

    private SendMessageToWX() {
    }

    /** A request to send a message into one of the chat app's scenes. */
    public static class Req {
        /** The scene of a chat with one person or group. */
        public static final int WXSceneSession = 0;

        public WXMediaMessage message;
        public int scene;
    }
}
