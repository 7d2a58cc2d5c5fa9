/*
 * Copies bytes from one stream to another on its own low-priority thread until the source ends or
 * fails; the session uses it to relay a remote server's replies to the proxy client. When the copy
 * stops, it closes the session's client socket unless close() was called first. That call marks
 * that the session ended the relay itself, so the client connection stays open.
 */
package com.huawei.svn.sdk.webview;

import com.huawei.anyoffice.sdk.log.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class SvnProxyRedirector extends Thread 
{	
    private static final int BUFFER_SIZE = 8192;
    private static final String LOG_TAG = "ProxyServer";
    
	private byte[] buffer = new byte[BUFFER_SIZE];
	private InputStream in;
	private OutputStream out;
	private SvnProxySession session;
	/** Set when the session closes this redirector to talk to another remote host: the client stays open. */
	private volatile boolean closedBySession = false;
    
    public SvnProxyRedirector(SvnProxyServer proxyServer, SvnProxySession proxySession, InputStream inStream, OutputStream outStream) 
    {
        session = proxySession;
        in = inStream;
        out = outStream;
        setPriority(Thread.MIN_PRIORITY);
    }

    public void run() 
    {    	
        redirectResponse();
        session = null;
        in = null;
        out = null;
    }

    private void redirectResponse()
    {
        int bytesRead = 0;
        
        if(null == in || null == out)
        {
            Log.e(LOG_TAG, "inStream or outStream is null!");
            return;
        }
        
        try 
        {
            while(true)
            {
            	// The read blocks until data arrives; close() on another thread closes this
            	// stream, so the call ends with -1 or an exception and the loop exits.
            	bytesRead = in.read(buffer);
                if (bytesRead == -1) 
                {
                break;
                }
                
                out.write(buffer, 0, bytesRead);
                // Flushing after each chunk passes replies on to the client as soon as they
                // arrive.
                out.flush();
            }

        } catch (IOException ex) {
            Log.e(LOG_TAG, "redirectResponse Error:" + ex.getMessage());
        }

        try 
        {
	    	Socket socket = session.getLocalSocket();
	    	// Without the flag, ending the relay to switch remote hosts would also cut off the
	    	// client.
	    	if(null != socket && !closedBySession)
	    	{
	    	    socket.close();
	    	}                           
        } catch (IOException ex) 
        {
            Log.e(LOG_TAG, "Error:" + ex.getMessage());
        }
    }
    public void close()
    {
        closedBySession = true;
        try 
        {
            in.close();
        } catch (IOException ex) 
        {
            Log.e(LOG_TAG, "Error:" + ex.getMessage());
        }
    }
    
}
