// Stand-in for com.huawei.anyoffice.sdk.socket.SvnSocket, the Socket whose connections and name
// look-ups go through the gateway's L4 VPN tunnel (native libsvnapi). The tunnel is not rebuilt:
// this socket connects directly, and names resolve through the system resolver. A name that does
// not resolve gives 255.255.255.255 (INADDR_NONE), as the tunnel's resolver answers.
package com.huawei.anyoffice.sdk.socket;

import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

public class SvnSocket extends Socket {
    public SvnSocket() {
        super();
    }

    public static InetAddress getHostbyName(String host) throws UnknownHostException {
        try {
            return InetAddress.getByName(host);
        } catch (UnknownHostException e) {
            return InetAddress.getByAddress(host, new byte[] {(byte) 255, (byte) 255, (byte) 255, (byte) 255});
        }
    }
}
