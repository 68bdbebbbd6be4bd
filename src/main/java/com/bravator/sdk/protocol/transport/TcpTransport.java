/*
 * Sends requests and reads responses over a single TCP socket, which is opened when the one shared
 * instance is built. The first getInstance call connects to the given address and port, and later
 * calls return that instance and ignore their arguments. send writes the whole request and flushes
 * it. receive blocks until the buffer is completely filled, and finalize closes the socket.
 */
package com.bravator.sdk.protocol.transport;

import com.bravator.sdk.protocol.cmd.ErrorLogger;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

/* *************************************************************
 * Class Name: com.bravator.sdk.protocol.transport.TcpTransport
 *
 * Description: Push requests to TCP and pull byte array response.
 *
 **************************************************************/
public final class TcpTransport implements Transport {
	
    // This must be a singleton.
    private static TcpTransport instance = null;
    private InetAddress address = null;
    private int port = 0;
	
	private Socket socket = null;
 
	// Private constructor for singleton pattern.
    private TcpTransport(InetAddress addr, int p) throws IOException
    {
        address = addr;
        port = p;
        socket = new Socket(address, port);
    }
    
    public static Transport getInstance(InetAddress addr, int p) throws IOException
    {
        if(null == instance)
            instance = new TcpTransport(addr, p);
    	
        return instance;
    }
    
	public void send(byte[] request) throws IOException
	{
		if(socket == null)
   			throw new NullPointerException("Null socket.");
		
        OutputStream oStream = socket.getOutputStream();
   		oStream.write(request);
		oStream.flush();		
	}
    
	// Pull the data from the socket to the buffer.
	public void receive(byte[] buffer) throws IOException
	{
		// An empty buffer returns at once without reading.
		if(buffer.length > 0) {
		    if(socket == null)
    	        throw new NullPointerException("Null socket.");
        
		    InputStream iStream = socket.getInputStream();
		    // readFully throws EOFException if the stream ends before the buffer is full.
		    new DataInputStream(iStream).readFully(buffer);
		}
	}
	
	protected final void finalize()
	{
		if(socket != null) {
			try
			{
				socket.close();
			}
			catch (IOException ioe)
			{
				// A close failure is logged, not thrown, because finalize has no caller to report
				// it to.
				ErrorLogger.logError(ioe);
			}
   		}		
	}
}
