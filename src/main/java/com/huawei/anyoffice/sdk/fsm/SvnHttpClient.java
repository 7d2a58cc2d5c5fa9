package com.huawei.anyoffice.sdk.fsm;

import com.huawei.anyoffice.sdk.socket.SvnSocket;

import java.net.Socket;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.HttpParams;

/**
 * An HTTP client whose connections run through the gateway's tunnel: each socket is an SvnSocket.
 * Only http is served, as the downloads take no https.
 */
public class SvnHttpClient extends DefaultHttpClient
{
    @Override
    protected ClientConnectionManager createClientConnectionManager()
    {
        SchemeRegistry registry = new SchemeRegistry();
        // Port 80 is the default for http URLs that give none. No https scheme is registered here.
        registry.register(new Scheme("http", 80, new PlainSocketFactory()
        {
            @Override
            public Socket createSocket(HttpParams params)
            {
                // The socket is returned unconnected; PlainSocketFactory connects it, so every
                // connection goes through SvnSocket.
                return new SvnSocket();
            }
        }));
        // The pooling manager lets several threads share this client.
        return new PoolingClientConnectionManager(registry);
    }
}
