/*
 * Part of the partner system stand-in: the RFC gateway of the partner system, reached by the native
 * CPI-C stand-in (stubs/cpic) in the framing of Frame.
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Programs register under a program ID; a conversation allocated for a TP name goes to a free
 * registration of that program ID (protocol R/E: TP name = program ID; protocol I, the application
 * server: TP name sapdp&lt;sysnr&gt;, whose 12-byte header the gateway strips). The blocks are
 * relayed as they came, with the turn and the deallocation; each registration serves one
 * conversation at a time.
 */
public class Gateway {

    /** How long an allocation waits for a registration of its program to become free. */
    private static final long ALLOCATE_WAIT_MS = 60000;

    /**
     * How long an allocation waits for a program that has just unregistered to register again (a
     * server ends its registration with each conversation that breaks off and then registers anew).
     */
    private static final long REREGISTER_WAIT_MS = 2000;

    private final String host;
    private final int port;
    private final boolean verbose;
    private ServerSocket server;
    private final Map<String, List<Registration>> registrations = new HashMap<>();
    private final Map<String, Long> unregistered = new HashMap<>();
    private final Map<Integer, Conversation> conversations = new HashMap<>();
    private int nextConversation = 1;
    private final Set<Socket> sockets = ConcurrentHashMap.newKeySet();

    public Gateway(String host, int port, boolean verbose) {
        this.host = host;
        this.port = port;
        this.verbose = verbose;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public synchronized void start() throws IOException {
        server = new ServerSocket();
        server.bind(new InetSocketAddress(InetAddress.getByName(host), port));
        Thread t = new Thread(this::acceptLoop, "gateway-" + port);
        t.setDaemon(true);
        t.start();
    }

    public void stop() {
        try {
            server.close();
        } catch (IOException e) {
            // closing anyway
        }
        for (Socket s : sockets) {
            close(s);
        }
    }

    /** Whether a program is registered under this program ID. */
    public synchronized boolean isRegistered(String programId) {
        List<Registration> list = registrations.get(programId);
        return list != null && !list.isEmpty();
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                s.setTcpNoDelay(true);
                sockets.add(s);
                Thread t = new Thread(() -> serve(s), "gateway-" + port + "-" + s.getPort());
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                // server closed
            }
        }
    }

    private void serve(Socket s) {
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
            OutputStream out = new BufferedOutputStream(s.getOutputStream());
            Frame f = Frame.read(in);
            if (f == null) {
                close(s);
                return;
            }
            switch (f.op) {
                case Frame.REGISTER:
                    register(s, in, out, f.text());
                    break;
                case Frame.ALLOCATE:
                    allocate(s, in, out, f);
                    break;
                case Frame.ATTACH:
                    attach(s, in, out, f.number());
                    break;
                case Frame.COUNT:
                    int n;
                    synchronized (this) {
                        List<Registration> list = registrations.get(f.text());
                        n = list == null ? 0 : list.size();
                    }
                    Frame.number(Frame.OK, n, new byte[0]).write(out);
                    close(s);
                    break;
                default:
                    Frame.text(Frame.ERROR, "request " + f.op + " unknown to the gateway").write(out);
                    close(s);
            }
        } catch (IOException e) {
            close(s);
        }
    }

    private void register(Socket s, DataInputStream in, OutputStream out, String programId) throws IOException {
        Registration reg = new Registration(programId, out);
        // the answer goes out before the registration can be offered a conversation
        Frame.text(Frame.OK, "").write(out);
        synchronized (this) {
            registrations.computeIfAbsent(programId, k -> new ArrayList<>()).add(reg);
            notifyAll();
        }
        log("program " + programId + " registered");
        try {
            // nothing more comes on a registration; its end is the end of the connection
            while (Frame.read(in) != null) {
                // ignored
            }
        } catch (IOException e) {
            // registration ended
        } finally {
            close(s);
            List<Conversation> orphans = new ArrayList<>();
            synchronized (this) {
                List<Registration> list = registrations.get(programId);
                list.remove(reg);
                if (list.isEmpty()) {
                    registrations.remove(programId);
                    unregistered.put(programId, System.currentTimeMillis());
                }
                for (Conversation c : conversations.values()) {
                    if (c.reg == reg && !c.accepted()) {
                        orphans.add(c);
                    }
                }
                notifyAll();
            }
            for (Conversation c : orphans) {
                Thread t = new Thread(() -> reconnect(c), "gateway-" + port + "-reconnect");
                t.setDaemon(true);
                t.start();
            }
            log("program " + programId + " unregistered");
        }
    }

    private void allocate(Socket s, DataInputStream in, OutputStream out, Frame f) throws IOException {
        // payload: prot \0 tp \0 lu \0 dest \0
        String[] p = new String(f.data, StandardCharsets.UTF_8).split("\0", -1);
        String prot = p[0];
        String tp = p.length > 1 ? p[1] : "";
        Conversation conv;
        synchronized (this) {
            Registration reg = pick(tp);
            if (reg == null) {
                conv = null;
            } else {
                conv = new Conversation(nextConversation++, tp, reg, new Side(s, out), "I".equals(prot));
                conversations.put(conv.number, conv);
            }
        }
        if (conv == null) {
            String why = isRegistered(tp) ? "no free registration of program " + tp + " within "
                    + ALLOCATE_WAIT_MS / 1000 + " s" : "program " + tp + " is not registered";
            log("allocate for " + tp + " refused: " + why);
            Frame.text(Frame.ERROR, "partner " + tp + " not reached: " + why).write(out);
            close(s);
            return;
        }
        log("conversation " + conv.number + " (protocol " + prot + ") to " + tp);
        Frame.text(Frame.OK, "").write(out);
        connect(conv);
        relay(conv, conv.client, in);
    }

    /**
     * A free registration of the program, marked busy; waits while all are busy. Null when the
     * program is not registered or none became free in time.
     */
    private synchronized Registration pick(String programId) {
        long deadline = System.currentTimeMillis() + ALLOCATE_WAIT_MS;
        for (;;) {
            List<Registration> list = registrations.get(programId);
            if (list == null || list.isEmpty()) {
                Long since = unregistered.get(programId);
                if (since == null || System.currentTimeMillis() - since >= REREGISTER_WAIT_MS) {
                    return null;
                }
                deadline = Math.min(deadline, since + REREGISTER_WAIT_MS);
                list = List.of();
            }
            for (Registration r : list) {
                if (!r.busy) {
                    r.busy = true;
                    return r;
                }
            }
            long left = deadline - System.currentTimeMillis();
            if (left <= 0) {
                return null;
            }
            try {
                wait(left);
            } catch (InterruptedException e) {
                return null;
            }
        }
    }

    /** Offers the conversation to the program of its registration, which accepts it by ATTACH. */
    private void connect(Conversation conv) {
        try {
            Frame.number(Frame.CONNECT, conv.number, new byte[0]).write(conv.reg.out);
        } catch (IOException e) {
            // the registration is ending: its end hands the conversation on
        }
    }

    /**
     * A registration ended before its program accepted the conversation offered to it: the
     * conversation goes to another registration of the program, or the client gets an abort.
     */
    private void reconnect(Conversation conv) {
        Registration reg = pick(conv.tp);
        if (reg == null) {
            conv.fail("registered program " + conv.tp + " ended before accepting the conversation");
            return;
        }
        synchronized (this) {
            if (conv.accepted()) {
                // accepted meanwhile by the program whose registration ended
                reg.busy = false;
                notifyAll();
                return;
            }
            conv.reg = reg;
        }
        connect(conv);
    }

    private void attach(Socket s, DataInputStream in, OutputStream out, int number) throws IOException {
        Conversation conv;
        synchronized (this) {
            conv = conversations.get(number);
        }
        if (conv == null) {
            Frame.text(Frame.ABORT, "conversation " + number + " unknown to the gateway").write(out);
            close(s);
            return;
        }
        Side side = new Side(s, out);
        if (!conv.attach(side)) {
            Frame.text(Frame.ABORT, "conversation " + number + " already accepted").write(out);
            close(s);
            return;
        }
        relay(conv, side, in);
    }

    /** Forwards the frames of one end to the other until that end deallocates or goes away. */
    private void relay(Conversation conv, Side from, DataInputStream in) {
        boolean fromClient = from == conv.client;
        Side to = fromClient ? conv.awaitServer() : conv.client;
        try {
            for (;;) {
                Frame f;
                try {
                    f = Frame.read(in);
                } catch (IOException e) {
                    f = null;
                }
                if (f == null) {
                    f = Frame.text(Frame.ABORT, "connection to the partner program lost");
                }
                if (!conv.open(from, to)) {
                    // the partner has ended the conversation: drop what is still sent
                    if (f.endsConversation()) {
                        break;
                    }
                    continue;
                }
                if (f.op != Frame.DATA && f.op != Frame.DATA_TURN && !f.endsConversation()) {
                    f = Frame.text(Frame.ABORT, "protocol error: frame " + f.op + " in a conversation");
                }
                if (fromClient && conv.stripHeader && f.op != Frame.ABORT) {
                    f = stripHeader(f);
                    conv.stripHeader = false;
                }
                conv.send(to, f);
                if (f.endsConversation()) {
                    conv.end(from);
                    break;
                }
            }
        } finally {
            close(from.socket);
            conv.end(from);
            synchronized (this) {
                if (!fromClient) {
                    conv.reg.busy = false;
                    notifyAll();
                }
                if (conv.closed()) {
                    conversations.remove(conv.number);
                }
            }
        }
    }

    /**
     * Removes the 12-byte header ("RFC" and nine digits, EBCDIC) that clients of the application
     * server send first; a trace mark in its last byte is kept as the one trace byte that the
     * server side expects.
     */
    private static Frame stripHeader(Frame f) {
        byte[] d = f.data;
        if (d.length < 12 || (d[0] & 0xff) != 0xd9 || (d[1] & 0xff) != 0xc6 || (d[2] & 0xff) != 0xc3) {
            return f;
        }
        int from = (d[11] & 0xff) == 0xe3 ? 11 : 12;
        return new Frame(f.op, Arrays.copyOfRange(d, from, d.length));
    }

    private void close(Socket s) {
        sockets.remove(s);
        try {
            s.close();
        } catch (IOException e) {
            // closed anyway
        }
    }

    private void log(String text) {
        if (verbose) {
            System.out.println("gateway: " + text);
        }
    }

    private static final class Registration {
        final String programId;
        final OutputStream out;
        boolean busy;

        Registration(String programId, OutputStream out) {
            this.programId = programId;
            this.out = out;
        }
    }

    private static final class Side {
        final Socket socket;
        final OutputStream out;
        boolean ended;

        Side(Socket socket, OutputStream out) {
            this.socket = socket;
            this.out = out;
        }
    }

    private static final class Conversation {
        final int number;
        final String tp;
        Registration reg;
        final Side client;
        Side server;
        boolean failed;
        boolean stripHeader;

        Conversation(int number, String tp, Registration reg, Side client, boolean stripHeader) {
            this.number = number;
            this.tp = tp;
            this.reg = reg;
            this.client = client;
            this.stripHeader = stripHeader;
        }

        synchronized boolean accepted() {
            return server != null;
        }

        boolean attach(Side side) {
            boolean late;
            synchronized (this) {
                if (server != null) {
                    return false;
                }
                server = side;
                late = failed;
                notifyAll();
            }
            if (late) {
                send(side, Frame.text(Frame.ABORT, "the client of the conversation is gone"));
            }
            return true;
        }

        synchronized Side awaitServer() {
            while (server == null && !failed) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    failed = true;
                }
            }
            return server;
        }

        /** The registration went away before the program accepted: the client gets an abort. */
        void fail(String text) {
            synchronized (this) {
                failed = true;
                notifyAll();
            }
            send(client, Frame.text(Frame.ABORT, text));
        }

        /** Whether frames from this end still go to the other end. */
        synchronized boolean open(Side from, Side to) {
            return !failed && to != null && !to.ended && !from.ended;
        }

        void send(Side to, Frame f) {
            try {
                f.write(to.out);
            } catch (IOException e) {
                // the other end is gone; its relay reports that
            }
        }

        synchronized void end(Side side) {
            side.ended = true;
        }

        synchronized boolean closed() {
            return client.ended && (server == null || server.ended);
        }
    }
}
