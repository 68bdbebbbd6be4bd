package com.bravator.sdk.protocol.transport;

import java.io.IOException;

/* *************************************************************
 * Class Name: com.bravator.sdk.protocol.transport.Transport
 *
 * Description: Interface for sending requests and reading the returned data.
 *
 **************************************************************/
public interface Transport {
    /**
     * send passes the whole request on; receive fills the given array and does nothing when it is
     * empty.
     */
    public abstract void send(byte[] request) throws IOException;
    public abstract void receive(byte[] response) throws IOException;
}
