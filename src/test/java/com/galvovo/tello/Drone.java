package com.galvovo.tello;

import com.valdelix.baselibrary.model.ConfigureInfo;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import static org.junit.Assert.fail;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/**
 * The drone's side of the link in tests: a UDP socket and a TCP server on this machine, which
 * ConfigureInfo points the app at. Waits idle the main looper, so work the app hands to it runs.
 */
public class Drone implements Closeable {

    private final DatagramSocket udp;
    private final ServerSocket tcp;
    private final List<Socket> clients = new CopyOnWriteArrayList<>();
    private volatile SocketAddress app;

    public Drone() throws IOException {
        InetAddress local = InetAddress.getByName("127.0.0.1");
        udp = new DatagramSocket(0, local);
        udp.setSoTimeout(10);
        tcp = new ServerSocket(0, 5, local);
        ConfigureInfo.deviceIp = "127.0.0.1";
        ConfigureInfo.udpPort = udp.getLocalPort();
        ConfigureInfo.tcpPort = tcp.getLocalPort();
        Thread acceptor = new Thread(() -> {
            try {
                while (true) clients.add(tcp.accept());
            } catch (IOException ignored) {
            }
        });
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** The next datagram from the app that the test wants, within 5 s. */
    public byte[] packet(Predicate<byte[]> wanted) throws IOException {
        byte[] buffer = new byte[2048];
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            idleMainLooper();
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                udp.receive(packet);
            } catch (SocketTimeoutException e) {
                continue;
            }
            app = packet.getSocketAddress();
            byte[] data = Arrays.copyOf(buffer, packet.getLength());
            if (wanted.test(data)) return data;
        }
        fail("no such packet from the app");
        return null;
    }

    /** A one-byte command datagram with this value. */
    public void command(int value) throws IOException {
        packet(p -> p.length == 1 && p[0] == value);
    }

    /** A control packet built after this call: the stick, trim and flag state of that moment. */
    public byte[] control() throws IOException {
        Predicate<byte[]> control = p -> p.length == 11 && p[0] == (byte) 0xFF && p[1] == 8;
        // Drops the datagrams queued before this call (the app sends 50 a second).
        try {
            while (true) udp.receive(new DatagramPacket(new byte[2048], 2048));
        } catch (SocketTimeoutException ignored) {
        }
        packet(control);
        packet(control);
        return packet(control);
    }

    /** Sends a datagram to the app's socket, as the drone answers it. */
    public void reply(byte... data) throws IOException {
        if (app == null) packet(p -> true);
        udp.send(new DatagramPacket(data, data.length, app));
    }

    /** Waits until the app has connected to the TCP server. */
    public void tcpConnected() {
        waitFor(() -> !clients.isEmpty());
    }

    /** Writes bytes on every TCP connection the app has made, waiting for one first. */
    public void sendTcp(byte... data) throws IOException {
        tcpConnected();
        for (Socket client : clients) client.getOutputStream().write(data);
    }

    /** Text the app writes over TCP, read until it holds the given part. */
    public String tcpText(String part) throws IOException {
        tcpConnected();
        StringBuilder text = new StringBuilder();
        long end = System.currentTimeMillis() + 5000;
        while (!text.toString().contains(part) && System.currentTimeMillis() < end) {
            idleMainLooper();
            for (Socket client : clients) {
                InputStream in = client.getInputStream();
                while (in.available() > 0) text.append((char) in.read());
            }
        }
        return text.toString();
    }

    @Override
    public void close() throws IOException {
        udp.close();
        tcp.close();
        for (Socket client : clients) client.close();
    }

    /** Idles the main looper until the condition holds, failing after 5 s. */
    public static void waitFor(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            idleMainLooper();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
