/*
 * Checks, off the main thread, whether an address accepts TCP connections on any configured port.
 */
package mc.chronantivpn.hu.fetcher;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.function.Consumer;

import mc.chronantivpn.hu.createconf.CacheConf;
import mc.chronantivpn.hu.utils.PlatformUtils;

public class SocketFetcher {

    private final PlatformUtils platformUtils;

    public SocketFetcher(PlatformUtils platformUtils) {
        if ((this.platformUtils = platformUtils) == null) throw new NullPointerException("SocketFetcher class failed to load!");
    }

    /**
     * The callback gets true when any port in SOCKETS accepts a connection on the address.
     */
    public boolean checkSocket(String address, Consumer<Boolean> callback, boolean sync) {
        // anyMatch stops at the first open port. Each closed or silent port can cost up to
        // SET_SOCKET_TIMEOUT milliseconds, and an empty SOCKETS list gives false.
        platformUtils.runTaskAsynchronously(() -> platformUtils.callback(callback, CacheConf.SOCKETS.stream().anyMatch(port -> isOpen(address, port)), sync));
        return true;
    }

    private static boolean isOpen(String address, int port) {
        try (Socket socket = new Socket()) {
            // Any failure counts as closed, including an unresolvable host or a timeout.
            socket.connect(new InetSocketAddress(address, port), CacheConf.SET_SOCKET_TIMEOUT);
            return true;
        } catch (Exception exception) {
            return false;
        }
    }
}
