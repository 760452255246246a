/*
 * Part of the partner system stand-in: the message server, asked by the native CPI-C stand-in
 * (get_MS) for an application server of a logon group.
 */
package partner;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Set;

/**
 * It answers with the host and gateway port of the application server once that is registered at
 * the gateway; the port's last two digits are the system number.
 */
public class MessageServer {

    private final int port;
    private final Gateway gateway;
    private final String appServerProgramId;
    private final Set<String> groups;
    private ServerSocket server;

    public MessageServer(int port, Gateway gateway, String appServerProgramId, Set<String> groups) {
        this.port = port;
        this.gateway = gateway;
        this.appServerProgramId = appServerProgramId;
        this.groups = groups;
    }

    public synchronized void start() throws IOException {
        server = new ServerSocket();
        server.bind(new InetSocketAddress(InetAddress.getByName(gateway.getHost()), port));
        Thread t = new Thread(this::acceptLoop, "msgserver-" + port);
        t.setDaemon(true);
        t.start();
    }

    public void stop() {
        try {
            server.close();
        } catch (IOException e) {
            // closing anyway
        }
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try (Socket s = server.accept()) {
                DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
                OutputStream out = new BufferedOutputStream(s.getOutputStream());
                Frame f = Frame.read(in);
                if (f != null) {
                    answer(f).write(out);
                }
            } catch (IOException e) {
                // next request
            }
        }
    }

    private Frame answer(Frame f) {
        if (f.op != Frame.GETAS) {
            return Frame.text(Frame.ERROR, "request " + f.op + " unknown to the message server");
        }
        String group = f.text();
        if (!groups.contains(group)) {
            return Frame.text(Frame.ERROR, "logon group " + group + " unknown");
        }
        if (!gateway.isRegistered(appServerProgramId)) {
            return Frame.text(Frame.ERROR, "no application server logged on in group " + group);
        }
        return Frame.number(Frame.OK, gateway.getPort(), gateway.getHost().getBytes(StandardCharsets.US_ASCII));
    }
}
