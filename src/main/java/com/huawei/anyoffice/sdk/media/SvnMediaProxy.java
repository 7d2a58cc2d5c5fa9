package com.huawei.anyoffice.sdk.media;

/**
 * The local HTTP server on 127.0.0.1 that serves media to OpenMediaActivity's player. Smallest
 * form that builds (brought in with the documents part, whose media hand-off starts
 * OpenMediaActivity): the media work writes the server; until then nothing listens and the port
 * is 0.
 */
public class SvnMediaProxy {
    private static final SvnMediaProxy INSTANCE = new SvnMediaProxy();
    private int port;

    public static SvnMediaProxy getInstance() {
        return INSTANCE;
    }

    public int getPort() {
        return port;
    }
}
