/*
 * Sends one UDP datagram to a fixed host and port and waits up to two seconds for one reply,
 * returned as text. Each send opens and closes its own socket, while calls on one instance share a
 * 4096-byte receive buffer.
 */
package net.zaltatro.uuwifi.util;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class DeviceSocketClient {

    private String host;
    private int port;
    private DatagramSocket socket;
    byte data[] = new byte[4096];
    private DatagramPacket datagramPacket = new DatagramPacket(data, data.length);

    public DeviceSocketClient(String host, int port) {
        this.host = host;
        this.port = port;
    }

    /**
     * 发送监听并返回响应
     */
    public String send(String request) throws IOException {
        socket = new DatagramSocket();
        String response;
        try {
            socket.setSoTimeout(2 * 1000);
            byte[] messageByte = request.getBytes();
            DatagramPacket sendDatagramPacket = new DatagramPacket(messageByte, messageByte.length, InetAddress.getByName(host), port);
            socket.send(sendDatagramPacket);
            // receive() shrinks the packet's length to the reply, so it is reset to the buffer first.
            datagramPacket.setLength(data.length);
            // A timeout throws SocketTimeoutException to the caller; longer replies are cut to
            // 4096 bytes. Text is encoded and decoded with the platform default charset.
            socket.receive(datagramPacket);
            response = datagramPacket.getData() == null ? null : new String(datagramPacket.getData(), 0, datagramPacket.getLength());
        } finally {
            socket.close();
        }
        return response;
    }

}
