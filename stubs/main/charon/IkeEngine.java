package charon;

/**
 * Stand-in for the native IKE engine, a library that can't be had here. It takes the TUN device
 * with the gateway and credentials and holds the session until stop(); it moves no traffic.
 */
public class IkeEngine {
    public static int tunFd = -1;
    public static String gateway;
    public static String username;
    public static String password;

    public static synchronized boolean start(int fd, String gatewayHost, String user, String pass) {
        tunFd = fd;
        gateway = gatewayHost;
        username = user;
        password = pass;
        return fd >= 0;
    }

    public static synchronized void stop() {
        tunFd = -1;
        gateway = null;
    }
}
