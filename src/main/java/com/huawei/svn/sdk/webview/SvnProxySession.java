/*
 * Serves one accepted proxy client on its own thread. handleRequest repeats processRequestHeader,
 * which reads a start line and has parseRequest resolve the target host and port. processStartLine
 * then reuses or opens the remote socket; connect also starts an SvnProxyRedirector that copies
 * remote replies back to the client. The rewritten head and any Content-Length body are forwarded
 * to the remote server, while a CONNECT request gets a 200 reply and then a raw tunnel. statusCode
 * carries errors between these steps, and any value other than SESSION_OK ends the loop, after
 * which run closes streams and sockets.
 */
package com.huawei.svn.sdk.webview;

import android.annotation.SuppressLint;

import com.huawei.anyoffice.sdk.log.Log;
import com.huawei.anyoffice.sdk.socket.SvnSocket;
import com.huawei.anyoffice.sdk.ui.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SvnProxySession extends Thread

{
	public static final String LOG_TAG = "ProxyServer";

	/** default port for HTTP */
	public static final int DEFAULT_HTTP_PORT = 80;
	/** proxy session states */
	public static final int SESSION_OK = 0;
	public static final int SESSION_HOST_NOT_FOUND = 1;
	private static final int SESSION_CLIENT_ERROR = 2;
	private static final int SESSION_INTERNAL_SERVER_ERROR = 3;
	private static final int SESSION_NOT_SUPPORTED = 4;
	/**
	 * statusCode holds one of these; any value but SESSION_OK ends the request loop.
	 */
	private static final int SESSION_CLOSED = 5;

	private static final int HTTP_METHOD_INDEX_GET = 0;
	private static final int HTTP_METHOD_INDEX_POST = 1;
	private static final int HTTP_METHOD_INDEX_CONNECT = 2;
	private static final int HTTP_METHOD_INDEX_OPTIONS = 3;
	private static final int HTTP_METHOD_INDEX_OTHER = -1;

	private static final int WEBAPP_SEND_PACKET_SIZE = 1024;

	@SuppressLint("UseSparseArrays")
	private final static HashMap<Integer, String> httpResponseMap = new HashMap<Integer, String>();

	/**
	 * sendHeader takes the status line text from here.
	 */
	static
	{
		httpResponseMap.put(Integer.valueOf(200), "200 OK");
		httpResponseMap.put(Integer.valueOf(202), "202 Accepted");
		httpResponseMap.put(Integer.valueOf(300), "300 Ambiguous");
		httpResponseMap.put(Integer.valueOf(301), "301 Moved Permanently");
		httpResponseMap.put(Integer.valueOf(400), "400 Bad Request");
		httpResponseMap.put(Integer.valueOf(401), "401 Denied");
		httpResponseMap.put(Integer.valueOf(403), "403 Forbidden");
		httpResponseMap.put(Integer.valueOf(404), "404 Not Found");
		httpResponseMap.put(Integer.valueOf(405), "405 Bad Method");
		httpResponseMap.put(Integer.valueOf(413), "413 Request Entity Too Large");
		httpResponseMap.put(Integer.valueOf(415), "415 Unsupported Media");
		httpResponseMap.put(Integer.valueOf(500), "500 Internal Server Error");
		httpResponseMap.put(Integer.valueOf(501), "501 Not Implemented");
		httpResponseMap.put(Integer.valueOf(502), "502 Bad Gateway");
		httpResponseMap.put(Integer.valueOf(504), "504 Gateway Timeout");
		httpResponseMap.put(Integer.valueOf(505), "505 HTTP Version Not Supported");
	}

	private final static int BUFFER_SIZE = 8192;
	private final static int CONNECT_TIMEOUT = 60000;

	private SvnProxyServer server;
	private Socket clientSocket;
	/**
	 * Kept for later requests that name the same address and port; connect replaces it otherwise.
	 */
	private Socket remoteSocket;
	private int remotePort = 0;
	private String remoteHostName;
	private InetAddress remoteHostAddress;

	private InputStream in;
	private OutputStream out;
	private InputStream remoteIn;
	private OutputStream remoteOut;

	/**
	 * Set by the first CONNECT start line and never cleared, so the rest of the session is a raw
	 * tunnel.
	 */
	private boolean isHttps = false;

	private String headerLine = "";

	/**
	 * Error channel between the parsing steps; reset to SESSION_OK before each request.
	 */
	private int statusCode;
	private String httpURL;
	private String httpMethod;

	private SvnProxyRedirector remoteRead;

	private byte[] buffer = new byte[BUFFER_SIZE];

	public SvnProxySession(SvnProxyServer proxyServer, Socket clientSocket)
	{
		this.server = proxyServer;
		this.clientSocket = clientSocket;
	}

	public Socket getLocalSocket()
	{
		return clientSocket;
	}

	public Socket getRemoteSocket()
	{
		return remoteSocket;
	}

	private boolean notConnected()
	{
		return (remoteSocket == null || !remoteSocket.isConnected());
	}

	private void sendLine(String s) throws IOException
	{
		write(out, s + "\r\n");
	}

	private void sendLine(String header, String s) throws IOException
	{
		write(out, header + ": " + s + "\r\n");
	}

	private void endHeader() throws IOException
	{
		write(out, "\r\n");
	}

	/**
	 * Only CONNECT is told apart; every other method, and an empty or null line, gives
	 * HTTP_METHOD_INDEX_OTHER.
	 */
	private int getHttpMethod(String startLine)
	{
		if (null == startLine || startLine.length() == 0)
		{
			return HTTP_METHOD_INDEX_OTHER;
		}
		else
		{
			if (startLine.startsWith("CONNECT"))
			{
				return HTTP_METHOD_INDEX_CONNECT;
			}
			else
			{
				return HTTP_METHOD_INDEX_OTHER;
			}
		}
	}

	public void run()
	{
		server.writeLog("begin http session");

		try
		{
			in = clientSocket.getInputStream();
			out = clientSocket.getOutputStream();
		}
		catch (IOException streamException)
		{
			try
			{
				clientSocket.close();
			}
			catch (IOException e)
			{
				Log.e(LOG_TAG, e.getMessage());
			}
			server.writeLog("clientSocket:Error while creating IO-Streams: " + streamException);
			return;
		}

		server.increaseNumConnections();

		try
		{
			handleRequest();

		}
		catch (IOException e)
		{
			server.writeLog("handleRequest: " + e.toString());
		}
		catch (Exception ex)
		{
			server.writeLog("handleRequest: " + ex.getMessage());
		}

		try
		{
			// The client side is closed first; the remote socket and its streams are closed only
			// if one was connected.
			in.close();
			out.close();
			clientSocket.close();
			if (!notConnected())
			{
				if (null != remoteSocket)
				{
					remoteSocket.close();
				}

				if (null != remoteOut)
				{
					remoteOut.close();
				}

				if (null != remoteIn)
				{
					remoteIn.close();
				}
			}
		}
		catch (IOException e)
		{
			server.writeLog("run2: " + e.getMessage());
		}

		server.decreaseNumConnections();

		server.writeLog("end http session");

	}

	public String getRemoteHostName()
	{
		return this.remoteHostName;
	}

	private void sendResponse(int resCode) throws IOException
	{
		if (out != null)
		{
			sendHeader(resCode);
			endHeader();
			out.flush();
		}
	}

	private void sendHeader(int code) throws IOException
	{
		String responseDescription = httpResponseMap.get(Integer.valueOf(code));
		// A code missing from the map, such as 302, is sent with the 500 text.
		if (null == responseDescription)
		{
			responseDescription = httpResponseMap.get(Integer.valueOf(500));
		}

		sendLine(server.getHttpVersion() + " " + responseDescription);
		sendLine("Server", server.getServerIdentification());
		sendLine("Cache-Control", "no-cache, must-revalidate");
		sendLine("Connection", "close");
	}

	private int readHeaderLine() throws IOException
	{
		if (in == null)
		{
			return -1;
		}

		int c = 0;
		headerLine = "";
		int nRead = 0;

		// Reads one byte at a time up to and including the LF (10), so the next read starts on the
		// following line; each byte becomes one char. An immediate end of stream returns 0.
		while (c != 10)
		{
			c = in.read();
			if (c == -1)
			{
				break;
			}

			headerLine = headerLine + (char) c;
			nRead++;
		}

		return nRead;
	}

	private String processLeftHeader() throws IOException
	{
		if (in == null)
		{
			return null;
		}

		int nRead = 0;
		StringBuilder headerBuilder = new StringBuilder();
		String header = null;

		byte[] leftHeader = new byte[BUFFER_SIZE];

		while (true)
		{
			// the rest of the head may come in later segments: read on until its empty line
			int toRead = in.available();
			// Stops only when nothing is waiting and the head is complete; body bytes already
			// buffered are read in too, and bodyLeft later subtracts them.
			if (toRead <= 0 && bodyLeft(headerBuilder.toString()) >= 0)
			{
				break;
			}

			nRead = in.read(leftHeader);
			if (nRead == -1)
			{
				break;
			}

			// ISO-8859-1 maps each byte to one char, so the bytes can be written back unchanged.
			headerBuilder.append(new String(leftHeader, 0, nRead, "ISO_8859_1"));
		}

		header = headerBuilder.toString();

		String[] headerFields = header.split("\n");
		for (String field : headerFields)
		{
			if (field.startsWith("Proxy-Connection:"))
			{
				// The field still holds its CR because the split is on LF only.
				header = header.replace("\n" + field + "\n", "\n");
			}
		}

		return header;
	}

	private static final Pattern HEAD_END = Pattern.compile("\n\r?\n");
	private static final Pattern CONTENT_LENGTH = Pattern.compile("\ncontent-length:[ \t]*(\\d{1,18})",
			Pattern.CASE_INSENSITIVE);

	/**
	 * What follows the start line: -1 while its head (up to the empty line) is not all in, else the
	 * bytes of its Content-Length body still to come.
	 */
	private static long bodyLeft(String left)
	{
		// The leading LF lets a head that is only "\r\n" match HEAD_END and puts a Content-Length
		// on the first header line at a line start.
		String rest = "\n" + left; // the start line's own line end
		Matcher end = HEAD_END.matcher(rest);
		if (!end.find())
		{
			return -1;
		}
		Matcher length = CONTENT_LENGTH.matcher(rest.substring(0, end.start()));
		// Example: for "Host: a\r\nContent-Length: 10\r\n\r\nabcd" the head ends before abcd, so
		// 10 - 4 = 6 bytes are left; without the field the result is 0. At most 18 digits keeps
		// the number within a long.
		return length.find() ? Math.max(0, Long.parseLong(length.group(1)) - (rest.length() - end.end())) : 0;
	}

	private InetAddress parseRequest(String line)
	{
		int posOfColon = -1;
		String strRequest = "";
		String strHost = "";
		String strPort = "";
		httpURL = "";

		// Example: "CONNECT example.com:443 HTTP/1.1" becomes "example.com:443 HTTP/1.1", and
		// after the version is cut, host example.com and port 443.
		if (isHttps)
		{
			strRequest = line.substring(8); //8 = "CONNECT " 
			httpMethod = "CONNECT";
		}
		else
		{
			httpMethod = line.substring(0, line.indexOf(" "));
			posOfColon = line.indexOf(":");
			if (-1 == posOfColon)
			{
				statusCode = SESSION_INTERNAL_SERVER_ERROR;
				return null;
			}
			strRequest = line.substring(posOfColon + 3);
		}

		strRequest = strRequest.replace("\r", "").replace("\n", "");
		int versionPos = strRequest.indexOf("HTTP/");
		// The version is cut only when it ends the line, together with the space before it, giving
		// "example.com:8080/a/b" in the example above.
		if (versionPos == strRequest.length() - 8) //8 = "HTTP/x.x"
		{
			strRequest = strRequest.substring(0, versionPos - 1);
		}

		posOfColon = strRequest.indexOf("/");
		if (posOfColon != -1)
		{
			// The path from the first slash, e.g. /a/b, becomes the URL sent on; a target without
			// a path gets /.
			httpURL = strRequest.substring(posOfColon);
			strHost = strRequest.substring(0, posOfColon);
		}
		else
		{
			httpURL = "/";
			strHost = strRequest;
		}

		posOfColon = strHost.indexOf(":");
		if (posOfColon != -1)
		{
			strPort = strHost.substring(posOfColon + 1);
			strHost = strHost.substring(0, posOfColon);
		}
		else
		{
			strPort = null;
		}

		// No port or an empty one, as in "example.com:", means port 80; an unparsable port also
		// falls back to 80.
		if (strPort == null || strPort.equals(""))
		{
			remotePort = DEFAULT_HTTP_PORT;
		}
		else
		{
			try
			{
				remotePort = Integer.parseInt(strPort);
			}
			catch (NumberFormatException e)
			{
				server.writeLog("get_Host :" + e + " Failed to parse remote port numer!");
				remotePort = DEFAULT_HTTP_PORT;
			}
		}

		remoteHostName = strHost;
		InetAddress address = null;
		try
		{
			// When isVpnAccess accepts the host and the client socket passes
			// localSocketCanUseL4VPN, the name is resolved through SvnSocket, otherwise through
			// InetAddress; an unknown host sets SESSION_HOST_NOT_FOUND and null is returned.
			if (SvnWebViewProxy.getInstance().isVpnAccess(remoteHostName)
					&& SvnProxyServer.getInstance().localSocketCanUseL4VPN(clientSocket))
			{
				address = SvnSocket.getHostbyName(remoteHostName);
			}
			else
			{
				address = InetAddress.getByName(remoteHostName);
			}
		}
		catch (UnknownHostException e)
		{
			statusCode = SESSION_HOST_NOT_FOUND;
		}

		return address;
	}

	private void handleRequest() throws Exception
	{
		if (null == in || null == out)
		{
			return;
		}

		while (true)
		{
			statusCode = SESSION_OK;

			processRequestHeader();
			if (statusCode != SESSION_OK)
			{
				server.writeLog("handle request end with status: " + statusCode);

				// Closing the redirector through close() keeps it from closing the client socket,
				// which run closes itself.
				out.flush();

				if (!notConnected())
				{
					if (null != remoteRead)
					{
						remoteRead.close();
					}
				}

				return;

			}

			if (isHttps)
			{
				// Once the tunnel is up, client bytes go straight to the remote socket until the
				// client ends its stream; the next header read then sees end of stream and the
				// loop ends with SESSION_CLOSED.
				while (true)
				{
					int numread = in.read(buffer);
					if (numread == -1)
					{
						break;
					}

					remoteOut.write(buffer, 0, numread);
					remoteOut.flush();
				}
			}

			Thread.sleep(10);
		}
	}

	private void processRequestHeader() throws IOException
	{
		if (null == in || null == out)
		{
			return;
		}

		boolean isStartLine = true;

		// -1 means no input stream, 0 the end of the stream, and 2 or fewer a bare line end.
		int headLen = readHeaderLine();

		String  buf = "";
		StringBuffer sb = new StringBuffer();

		if (headLen == -1 || headLen <= 2)
		{

		}
		else
		{
			if (isStartLine)
			{
				isStartLine = false;
				buf = processStartLine(this.headerLine);
			}
			else
			{
				buf = processHeaderLine(this.headerLine);
			}

			if (SESSION_OK != statusCode)
			{
				return;
			}

			if (buf != null && buf.length() > 0 && !isHttps)
			{
				sb.append(buf); // just save
			}

			// The rest of the head is consumed either way, but only a plain HTTP request forwards
			// it; a CONNECT request's headers are dropped.
			buf = processLeftHeader();
			if (null != buf && !isHttps)
			{
				headLen = buf.length();
				this.headerLine = buf;
			}
		}

		if (headLen == -1)
		{

		}
		else if (0 == headLen && isStartLine)
		{
			statusCode = SESSION_CLOSED;
			return;
		}
		else
		{
			if (!isHttps)
			{
				// Send the first line and headers to the remoteOut
				sb.append(this.headerLine);
				// The rewritten start line, e.g. "GET /a/b HTTP/1.1\r\n", followed by the client's
				// headers, goes out in chunks of WEBAPP_SEND_PACKET_SIZE bytes.
				write(remoteOut, sb.toString(), WEBAPP_SEND_PACKET_SIZE);
				// the rest of a Content-Length body, which may come in later segments than the head
				for (long left = bodyLeft(this.headerLine); left > 0; )
				{
					// Reading at most what is left keeps the bytes of a following request in the
					// stream for the next loop.
					int nRead = in.read(buffer, 0, (int) Math.min(buffer.length, left));
					if (nRead == -1)
					{
						break;
					}
					remoteOut.write(buffer, 0, nRead);
					left -= nRead;
				}
				remoteOut.flush();
			}
			else
			{
				// The client is told the tunnel is open only after processStartLine has connected
				// to the remote host.
				sb.append(server.getHttpVersion() + " 200 Connection established\r\n");
				sb.append("Proxy-Agent: " + server.getServerIdentification() + "\r\n");
				sb.append("\r\n");

				write(out, sb.toString());
				out.flush();
			}
		}
	}

	private String processStartLine(String startLine) throws IOException
	{
		String result = "";
		int methodID = getHttpMethod(startLine);

		if (HTTP_METHOD_INDEX_CONNECT == methodID)
		{
			isHttps = true;
		}
		InetAddress host = parseRequest(startLine);

		if (statusCode != SESSION_OK)
		{
			server.writeLog("error occurred, go on with the next line,statusCode=" + statusCode);
			return null;
		}

		if (!isHttps)
		{
			result = httpMethod + " " + httpURL + " " + server.getHttpVersion() + "\r\n";
		}
		else
		{
			result = "";
		}

		Log.i(LOG_TAG, "new request is:" + result);

		// A new connection is made when none is open or when the address or port differ from the
		// current one; otherwise the request reuses it.
		if (notConnected() || (!host.equals(remoteHostAddress)) || remoteSocket.getPort() != remotePort)
		{
			remoteHostAddress = host;

			String hostName = remoteHostAddress.getHostAddress();
			if (hostName.equals("255.255.255.255"))
			{
				Log.e("SDK", "invalied address");
				statusCode = SESSION_INTERNAL_SERVER_ERROR;
				sendResponse(500);
				return null;
			}

			Log.i(LOG_TAG, "connect to host:" + host);
			try
			{
				connect(remoteHostAddress, remotePort);
			}
			catch (IOException e)
			{
				server.writeLog("connect remote:" + e.toString());
				statusCode = SESSION_HOST_NOT_FOUND;
				// A failed connect is answered with 404 and ends the session's loop.
				sendResponse(404);
				return null;
			}
		}
		return result;
	}

	private String processHeaderLine(String origin)
	{
		String result = null;
		if (origin.toUpperCase(Locale.US).startsWith("CONTENT-LENGTH"))
		{
			result = origin;
		}
		else if (origin.startsWith("Proxy-Connection:"))
		{
			result = null;
		}
		else
		{
			result = origin;
		}

		return result;
	}

	private void connect(InetAddress host, int port) throws IOException
	{
		if (!notConnected())
		{
			try
			{
				// close() marks the old redirector so that its end does not close the client
				// socket, which this session keeps using.
				remoteRead.close();
				remoteSocket.close();
			}
			catch (IOException e)
			{

			}
		}

		String hostWithoutPort = Utils.getHostFromUrlWithoutPort(remoteHostName);
		if (null == hostWithoutPort)
		{
			return;
		}

		if (SvnWebViewProxy.getInstance().isVpnAccess(hostWithoutPort)
				&& SvnProxyServer.getInstance().localSocketCanUseL4VPN(clientSocket))
		{
			server.writeLog("connect remote: use l4vpn");
			remoteSocket = new SvnSocket();
		}
		else
		{
			server.writeLog("connect remote: not use l4vpn");
			remoteSocket = new Socket();
		}
		remoteSocket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);

		remoteIn = remoteSocket.getInputStream();
		remoteOut = remoteSocket.getOutputStream();

		// The redirector writes remote replies straight to the client stream, running alongside
		// this thread's writes to the remote side.
		remoteRead = new SvnProxyRedirector(server, this, remoteIn, out);
		remoteRead.start();
	}

	private void write(OutputStream out, String data) throws IOException
	{
		// ISO-8859-1 encodes one byte per char, so data.length() equals the byte count.
		out.write(data.getBytes("ISO_8859_1"), 0, data.length());
	}

	private void write(OutputStream out, String data, int sendSize) throws IOException
	{
		byte[] bytes = data.getBytes("ISO_8859_1");
		int offset = 0;
		int len = bytes.length;
		int chunkLen = 0;

		// Example: 2500 bytes with a chunk size of 1024 go out as 1024, 1024 and 452.
		while (len > 0)
		{
			if (len > sendSize)
			{
				chunkLen = sendSize;
			}
			else
			{
				chunkLen = len;
			}
			out.write(bytes, offset, chunkLen);
			offset += chunkLen;
			len -= chunkLen;
		}
	}

	public int getStatus()
	{
		return this.statusCode;
	}
}
