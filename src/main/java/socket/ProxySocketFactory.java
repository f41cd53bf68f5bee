/*
 * Creates sockets that go through a settable Proxy, which defaults to a direct connection, with a
 * connect timeout that starts at 5000 ms. Every host-and-port overload builds the addresses and
 * goes through connect, which binds a local address when one is given. createSocket with no
 * arguments returns an unconnected socket.
 */
package socket;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;

import javax.net.SocketFactory;

public class ProxySocketFactory extends SocketFactory {

    public Proxy proxy = Proxy.NO_PROXY;
    public int timeout = 5000;

    public ProxySocketFactory() {
    }

    public final Socket connect(InetSocketAddress serverAddress,
                                InetSocketAddress clientAddress) throws IOException {
        Socket socket = new Socket(proxy);
        try {
            if (clientAddress != null) {
                socket.bind(clientAddress);
            }
            socket.connect(serverAddress, timeout);
            return socket;
        } catch (IOException | RuntimeException e) {
            try {
                socket.close();
            } catch (IOException closeError) {
                e.addSuppressed(closeError);
            }
            throw e;
        }
    }

    @Override
    public Socket createSocket() {
        return new Socket(proxy);
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return connect(new InetSocketAddress(host, port), null);
    }

    @Override
    public Socket createSocket(String host, int port,
                               InetAddress localHost, int localPort)
            throws IOException {
        return connect(new InetSocketAddress(host, port),
                new InetSocketAddress(localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return connect(new InetSocketAddress(host, port), null);
    }

    @Override
    public Socket createSocket(InetAddress host, int port,
                               InetAddress localHost, int localPort)
            throws IOException {
        return connect(new InetSocketAddress(host, port),
                new InetSocketAddress(localHost, localPort));
    }
}
