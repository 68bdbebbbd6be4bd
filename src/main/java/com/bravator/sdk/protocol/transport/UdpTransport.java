/*
 * Sends each request as one UDP datagram from a single shared socket and reads a single datagram
 * per receive. Later getInstance calls keep the same socket but replace the destination address
 * and port, so the next send goes to the newest target.
 */
package com.bravator.sdk.protocol.transport;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

/* *************************************************************
 * Class Name: com.bravator.sdk.protocol.transport.UdpTransport
 *
 * Description: Push new requests to UDP and pull byte array response.
 *
 **************************************************************/
public final class UdpTransport implements Transport {
	
    // This must be a singleton.
    private static UdpTransport instance = null;
    private InetAddress address = null;
    private int port = 0;
	
	private DatagramSocket socket = null;
 
	// Private constructor for singleton pattern.
    private UdpTransport(InetAddress addr, int p) throws SocketException
    {
        address = addr;
        port = p;
        // The socket is bound to no fixed peer, so the destination travels with each packet.
        socket = new DatagramSocket();
    }
    
    public static Transport getInstance(InetAddress addr, int p) throws SocketException
    {
        if(null == instance)
            instance = new UdpTransport(addr, p);
        else {
        	instance.address = addr;
        	instance.port = p;
        }

        return instance;
    }
    
	public void send(byte[] request) throws IOException
	{
		if(socket == null)
   			throw new NullPointerException("Null socket.");
		
        // The whole request array becomes one datagram sent to the current destination.
        DatagramPacket dp = new DatagramPacket(request, request.length,
                                               this.address,
                                               this.port);
		socket.send(dp);
	}
    
	public void receive(byte[] buffer) throws IOException
	{
		int len = buffer.length;
		if(len > 0) {
		    if(socket == null)
    	        throw new NullPointerException("Null socket.");
        
		    DatagramPacket dp = new DatagramPacket(buffer, len);
		    // Blocks until one datagram arrives; bytes beyond the buffer's length are dropped, and
		    // the packet's actual length is not passed back.
		    socket.receive(dp);
		}
	}
	
	protected final void finalize()
	{
		if(socket != null)
   			socket.close();
	}
}
