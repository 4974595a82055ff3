/*
 * Checks network endpoints managed by NetworkManager: creation and removal, connection state,
 * dispatch of packets by type, and the refusals logged to standard error when sending while
 * disconnected or while global traffic is off. Endpoints point at localhost and each test removes
 * the ones it creates, so endpointCount comparisons are relative to the count at entry. stderrOf
 * captures log output by swapping System.err for the length of the action.
 */
package com.mivetix.core.network;

import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class NetworkManagerTest {

    /** Host the test endpoints point at (this machine). */
    private static final String HOST = "localhost";

    @BeforeAll
    static void boot() { HeroBootstrap.start(); }

    private static NetworkManager net() { return Hero.services().resolve(NetworkManager.class); }

    /** Runs the action and returns what the log wrote to standard error meanwhile. */
    private static String stderrOf(Runnable action) {
        // The previous stream is restored in finally so a failing action cannot leave System.err
        // redirected for later tests.
        PrintStream old = System.err;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setErr(new PrintStream(buf, true));
        try {
            action.run();
        } finally {
            System.setErr(old);
        }
        return buf.toString();
    }

    @Test
    void endpointsAreCreatedConnectedAndRemoved() {
        NetworkManager n = net();
        int before = n.endpointCount();
        NetworkEndpoint a = n.createEndpoint("net-t-a", NetworkProtocol.TCP, HOST, 25565);
        NetworkEndpoint b = n.createEndpoint("net-t-b", NetworkProtocol.UDP, HOST, 25566);
        assertEquals(before + 2, n.endpointCount());
        assertFalse(a.isConnected());
        n.connectAll();
        // connectAll connects every endpoint, and calling connect again on a connected endpoint
        // leaves it connected.
        assertTrue(a.isConnected() && b.isConnected());
        a.connect();
        assertTrue(a.isConnected());
        // Removing an endpoint disconnects it; removing an absent id has no effect.
        n.removeEndpoint("net-t-a");
        n.removeEndpoint("net-t-none");
        assertFalse(a.isConnected());
        assertNull(n.getEndpoint("net-t-a"));
        assertEquals(before + 1, n.endpointCount());
        b.disconnect();
        // A second disconnect on an already disconnected endpoint is harmless.
        b.disconnect();
        assertFalse(b.isConnected());
        n.removeEndpoint("net-t-b");
    }

    @Test
    void packetsGoToTheHandlerOfTheirType() {
        NetworkEndpoint e = net().createEndpoint("net-t-h", NetworkProtocol.WS, HOST, 8080);
        List<String> got = new ArrayList<>();
        // Handlers are keyed by packet type: a packet with no handler is dropped, and after
        // removeHandler a ping no longer reaches anything.
        e.onPacket("chat", p -> got.add("chat:" + new String(p.payload())));
        e.onPacket("ping", p -> got.add("ping"));
        e.receive(new Packet("chat", "hi".getBytes()));
        e.receive(new Packet("ping"));
        e.receive(new Packet("other"));
        e.removeHandler("ping");
        e.receive(new Packet("ping"));
        assertEquals(List.of("chat:hi", "ping"), got);
        net().removeEndpoint("net-t-h");
    }

    @Test
    void sendsAreRefusedWhenNotConnectedOrTrafficIsOff() {
        NetworkManager n = net();
        NetworkEndpoint e = n.createEndpoint("net-t-s", NetworkProtocol.TCP, HOST, 25567);
        // Sending on an unconnected endpoint logs a refusal naming it.
        assertTrue(stderrOf(() -> e.send(new Packet("chat"))).contains("endpoint not connected: net-t-s"));
        e.connect();
        // Once the endpoint is connected, a send logs nothing that mentions it.
        assertFalse(stderrOf(() -> e.send(new Packet("chat"))).contains("net-t-s"));
        n.setGlobalTrafficEnabled(false);
        // Global traffic is switched back on in finally because the flag is shared by every
        // endpoint and test.
        try {
            assertTrue(stderrOf(() -> e.send(new Packet("chat"))).contains("global traffic disabled: net-t-s"));
        } finally {
            n.setGlobalTrafficEnabled(true);
        }
        assertFalse(stderrOf(() -> e.send(new Packet("chat"))).contains("net-t-s"));
        n.removeEndpoint("net-t-s");
    }
}
