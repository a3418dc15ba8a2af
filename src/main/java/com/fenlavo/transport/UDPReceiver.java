/*
 * Talks to a device over two UDP sockets: a command socket that both sends and receives, and a
 * stream socket that only receives. connect() must succeed before any read, write or disconnect,
 * because those calls use the sockets directly. Each read blocks for at most 200 ms and returns
 * null on timeout or I/O error, so callers can poll in a loop.
 */
package com.fenlavo.transport;

import com.fenlavo.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;

public class UDPReceiver {
    public static final String TAG = "UDPReceiver";

    /**
     * The command socket binds COMMAND_LOCAL_PORT locally, while writes go to COMMAND_PORT on the
     * remote host.
     */
    public static final short COMMAND_PORT = 5002;
    public static final short COMMAND_LOCAL_PORT = 5002;
    public static final short STREAM_PORT = 5001;
    protected DatagramSocket sockCommand = null;
    protected DatagramSocket sockStream = null;

    public UDPReceiver() {
    }

    public boolean connect() {
        try {
            sockCommand = new DatagramSocket(COMMAND_LOCAL_PORT);
            sockStream = new DatagramSocket(STREAM_PORT);

            // The 200 ms timeout turns receive() into a bounded wait that ends in
            // SocketTimeoutException.
            sockCommand.setSoTimeout(200);
            sockStream.setSoTimeout(200);

        } catch (SocketException e) {
            e.printStackTrace();
            // Closes whichever socket was already opened, so a failure on the second bind does not
            // leave the first port held.
            if (sockCommand != null)
                sockCommand.close();
            if (sockStream != null)
                sockStream.close();
            return false;
        }

        Log.i(TAG, "connect OK");

        return true;
    }

    // read data from command channel
    public DatagramPacket readCommandPacket() {
        // A fresh 8192-byte buffer is used per call; any longer datagram is truncated to 8192
        // bytes by DatagramSocket.receive.
        DatagramPacket packet = new DatagramPacket(new byte[8192], 8192);

        try {
            sockCommand.receive(packet);
        } catch (SocketTimeoutException e) {
            packet = null;
        } catch (IOException e) {
            e.printStackTrace();
            packet = null;
        }

        return packet;
    }

    // read data from stream channel
    public DatagramPacket readStreamPacket() {
        DatagramPacket packet = new DatagramPacket(new byte[8192], 8192);

        try {
            sockStream.receive(packet);
        } catch (SocketTimeoutException e) {
            packet = null;
        } catch (IOException e) {
            e.printStackTrace();
            packet = null;
        }

        return packet;
    }

    // send data to command channel
    public void writePacket(final byte[] packetData) {
        try {
            // The destination host is fixed in the code; the host name is resolved on every write,
            // and failures are only printed.
            DatagramPacket packet = new DatagramPacket(packetData, packetData.length, InetAddress.getByName("192.168.1.1"),
                    UDPReceiver.COMMAND_PORT);
            sockCommand.send(packet);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void disconnect() {
        Log.i(TAG, "disconnect");

        sockCommand.close();
        sockStream.close();
    }
}
