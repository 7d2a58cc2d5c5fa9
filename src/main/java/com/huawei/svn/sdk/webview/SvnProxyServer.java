package com.huawei.svn.sdk.webview;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.huawei.anyoffice.sdk.log.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Locale;

public class SvnProxyServer implements Runnable 
{
    /** the port, where the proxy server accept income connections */
    private int port = 0;
    /** HTTP version used in responses */
    private final static String HTTP_VERSION = "HTTP/1.1";
    private static final String LOG_TAG = "ProxyServer";
    
    /** the listen socket of the server */
    private ServerSocket listenSocket;
    /** num of the incoming connections */
    private int numConnections;
    /** Is the server initialized correctly */
    private boolean isInitError;
    /** error message when init */
    private String errorMessage;
    private boolean serverRunning = false;
    private boolean isDebug = true;
    private int uid = 0;
	private static SvnProxyServer server = null;
	private static final Object LOCK = new Object(); 
	
	/**
	 * Lazily creates the single instance under LOCK, so threads calling this together get the same
	 * object.
	 */
	public static SvnProxyServer getInstance() 
	{
	    synchronized(LOCK)
	    {
	        if (null == server) 
	        {
	            server = new SvnProxyServer();
	        }
	        return server;
	    }
	}
    
    private SvnProxyServer() 
    {
        
    }
    
    /**
     * Records the app uid and binds the listen socket on the loopback address.
     *
     * @return the server, or null if the socket could not be created
     */
    public SvnProxyServer init(boolean debug, Context context) 
    {
        setDebug(debug);
        writeLog("proxy server startup...");

		PackageManager packageManager = context.getPackageManager();
		try
		{
			ApplicationInfo appInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
			// Sessions compare this uid with the owner of each client socket; if the lookup fails,
			// the field stays at 0.
			uid = appInfo.uid;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			Log.e(LOG_TAG, e.toString());
		}
        
        // an earlier failed init does not fail this one
        isInitError = false;
        try {
            InetAddress localhost = InetAddress.getByAddress("localhost",new byte[] {127,0,0,1});
            // Port 0 lets the system pick a free port and a backlog of 0 takes the default queue
            // length; binding to loopback keeps the listener off other interfaces.
            listenSocket = new ServerSocket(0, 0, localhost);
            port = listenSocket.getLocalPort();
        } catch (IOException e) {
            isInitError = true;
            setErrorMsg("init failed:IO Exception occured while creating server socket on port " + port + ". " + e.getMessage());
        }

        if (isInitError) 
        {
            writeLog(errorMessage);
            
            return null;
        } else 
        {
            // On success the singleton is returned, which is this same object when init was
            // reached through getInstance.
            synchronized(LOCK)
            {
                return server;
            }
            
        }
    }
    /**
     * Accepts client connections until the server is shut down.
     */
    void serve() 
    {
        
       // The flag is checked only between accepts, so after shutdownServer the loop ends once
       // accept next returns or fails.
       serverRunning = true;
       
        while(serverRunning)
        {
            try 
            {
                Socket clientSocket = listenSocket.accept();
                // Each client gets its own session thread; an accept failure is logged and the
                // loop goes on.
                SvnProxySession connection = new SvnProxySession(this, clientSocket);
                connection.start();
                
            } catch (IOException e) 
            {
                writeLog("Exception in Proxy Server.serve(): " + e.getMessage());
            }
        }
    }
    
    public void run() 
    {
        serve();
    }
    
    public void shutdownServer() 
    {
        serverRunning = false;
        closeLog();
    }
    public boolean isDebug()
    {
    	return isDebug;
    }
    public void setDebug(boolean isDebug)
    {
    	this.isDebug = isDebug;
    }
    public int getPort() 
    {
        return port;
    }

    public boolean isInitError() 
    {
        return isInitError;
    }
    
    public void setErrorMsg(String errorMsg) 
    {
        this.errorMessage = errorMsg;
    }
    
    public String getServerIdentification() 
    {
        return "SvnHttpProxy";
    }
    
    public String getHttpVersion() 
    {
        return HTTP_VERSION;
    }
    
    public void writeLog(String data) 
    {
        if (isDebug)
        {
            Log.i(LOG_TAG, data);
        }
    }
    public void closeLog() 
    {
       writeLog("close log.");
    }
    
    public int getServerConnections() 
    {
        return numConnections;
    }
    
    public void increaseNumConnections() 
    {
        numConnections++;
    }
    
    public void decreaseNumConnections() 
    {
        numConnections--;
    }
       
    public String getErrorMessage() 
    {
        return errorMessage;
    }
    
	public boolean localSocketCanUseL4VPN(Socket clientSocket)
	{
        boolean result = false;
		if(null != clientSocket)
		{
			// The accepted socket's remote port is the client's own local port, so the lookup
			// finds the table entry owned by the client process.
			int socketUid = getUID(clientSocket.getPort());
			result = (this.uid == socketUid);
			if(!result)
			{
				writeLog("localSocketCanUseL4VPN: appuid " + this.uid + " is diff with socket uid " + socketUid);
			}
		}
		
		writeLog("localSocketCanUseL4VPN: " + result);
        return result;
	}
	// Looks up the owner uid of the local loopback port in /proc/net/tcp and tcp6 (an IPv4-mapped
	// 127.0.0.1 there); -1 if unknown
	private int getUID(int port) 
	{
		InputStream is = null;
		BufferedReader br = null;
		int uid = -1;
		String key = String.format(Locale.US, "0100007F:%04X", port);
		try 
		{
			is = Runtime.getRuntime().exec("cat /proc/net/tcp /proc/net/tcp6").getInputStream();
			br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			String line = null;
			int index = 0;
			while (null != (line = br.readLine())) 
			{
				// The first line names the columns; index is left at the position of the uid
				// column.
				if (0 == index) 
				{
					ArrayList<String> value = parseValue(line);
					int arraySize = value.size();
					if (arraySize < 2) 
					{
						Log.e(LOG_TAG, "getuid failed, can not read 'tcp'");
						break;
					}
					while ((index < arraySize) && !value.get(index).equalsIgnoreCase("uid")) 
					{
						index++;
					}
					if (index == arraySize - 1) 
					{
						Log.e(LOG_TAG, "getuid failed, can not find 'uid'");
						break;
					}
				} 
				else 
				{
					line = line.toLowerCase(Locale.US);
					if (-1 == line.indexOf(key.toLowerCase(Locale.US))) 
					{
						continue;
					}
					ArrayList<String> value = parseValue(line);
					if (value.size() < 2) 
					{
						Log.e(LOG_TAG, "getuid failed, can not read 'tcp'");
						break;
					}
					// only the socket whose local address is the port: the proxy's own end lists it as remote
					String local = value.get(1);
					// For port 8080 the IPv4 form is 0100007f:1f90 and the tcp6 form is
					// 0000000000000000ffff00000100007f:1f90.
					if (!local.equals(key.toLowerCase(Locale.US))
							&& !local.equals("0000000000000000ffff0000" + key.toLowerCase(Locale.US)))
					{
						continue;
					}
					// In data rows tx_queue:rx_queue and tr:tm->when are each one token, while the
					// header splits each pair in two, so the uid value sits two positions before
					// its header column.
					uid = Integer.parseInt(value.get(index - 2).trim());
				}
			}
		} 
		catch (IOException e) 
		{
			Log.e(LOG_TAG, "getUID " + e.getMessage());
		}
		finally 
		{
			try 
			{
				if (null != br) 
				{
					br.close();
				}
			}
			catch (IOException e) 
			{
				Log.e(LOG_TAG, "getUID " + e.getMessage());
			}
		}
		// The last matching line wins; with no match or a read error the result stays -1.
		return uid;
	}
	/**
	 * Splits a line into the runs of characters between spaces, skipping leading and repeated
	 * spaces; a token is added when a space follows it, so "  0: 0100007F:1F90 " yields 0: and
	 * 0100007F:1F90.
	 */
	private ArrayList<String> parseValue(String value) 
	{
		ArrayList<String> ret = new ArrayList<String>(15);
		StringBuffer sb = null;
		boolean isStart = true;
		int max = value.length();
		for (int i = 0; i < max; i++) 
		{
			char c = value.charAt(i);
			if (c == ' ')
			{
				if (!isStart)
				{
					ret.add(sb.toString());
				}
				isStart = true;
			} 
			else 
			{
				if (isStart) 
				{
					sb = new StringBuffer();
				}
				sb.append(c);
				isStart = false;
			}
		}
		return ret;
	}
}
