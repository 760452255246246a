/*
 * Stand-in for the partner system that the RFC jobs talk to, on 127.0.0.1: its RFC gateway on port
 * 33<sysnr> (program registration, conversations to registered programs, relay) and its message
 * server on 36<sysnr> (logon groups PUBLIC and SPACE).
 */
package partner;

import java.io.IOException;
import java.util.Set;

/**
 * Its application server registers at the gateway under {@link #appServerProgramId(String)}, the TP
 * name that type A and B clients address.
 *
 * Usage: PartnerSystem [sysnr]  (default 00)
 */
public class PartnerSystem {

    public static final String HOST = "127.0.0.1";
    private static final Set<String> LOGON_GROUPS = Set.of("PUBLIC", "SPACE");

    private final String sysnr;
    private final Gateway gateway;
    private final MessageServer messageServer;
    private final ApplicationServer applicationServer = new ApplicationServer(this);

    public PartnerSystem(String sysnr, boolean verbose) {
        if (!sysnr.matches("\\d\\d")) {
            throw new IllegalArgumentException("system number must be two digits: " + sysnr);
        }
        this.sysnr = sysnr;
        int nr = Integer.parseInt(sysnr);
        gateway = new Gateway(HOST, 3300 + nr, verbose);
        messageServer = new MessageServer(3600 + nr, gateway, appServerProgramId(sysnr), LOGON_GROUPS);
    }

    /** The program ID the application server registers under: the dispatcher's TP name. */
    public static String appServerProgramId(String sysnr) {
        return "sapdp" + sysnr;
    }

    public String getSysnr() {
        return sysnr;
    }

    public Gateway getGateway() {
        return gateway;
    }

    public void start() throws IOException {
        gateway.start();
        try {
            messageServer.start();
        } catch (IOException e) {
            gateway.stop();
            throw e;
        }
        try {
            applicationServer.start();
        } catch (IOException e) {
            stop();
            throw e;
        }
    }

    public void stop() {
        applicationServer.stop();
        messageServer.stop();
        gateway.stop();
    }

    /** Starts a partner system on the first system number from 99 down whose ports are free. */
    public static PartnerSystem startOnFreeSysnr() throws IOException {
        IOException last = null;
        for (int nr = 99; nr > 0; nr--) {
            PartnerSystem p = new PartnerSystem(String.format("%02d", nr), false);
            try {
                p.start();
                return p;
            } catch (IOException e) {
                last = e;
            }
        }
        throw last;
    }

    public static void main(String[] args) throws Exception {
        PartnerSystem p = new PartnerSystem(args.length > 0 ? args[0] : "00", true);
        p.start();
        Runtime.getRuntime().addShutdownHook(new Thread(p::stop));
        System.out.println("partner system " + p.sysnr + ": gateway " + HOST + ":" + p.gateway.getPort()
                + " (sapgw" + p.sysnr + "), message server " + HOST + ":" + (3600 + Integer.parseInt(p.sysnr))
                + " (logon groups " + String.join(", ", LOGON_GROUPS) + ")");
        Thread.currentThread().join();
    }
}
