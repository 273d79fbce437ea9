/*
 * Submits a score list and a status list through TrackingRequest to a local HTTP server reached as
 * the JVM's HTTP proxy, waits for the listener and checks either that the reply rewrote both lists
 * or which status arrived. The reply check runs with maxLength 1000 and again with 60 for chunks.
 * The proxy settings are JVM-wide system properties, so each test that points them elsewhere
 * restores them to the tracker in a finally block.
 */
package app.tracking;

import static org.junit.Assert.*;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import tracker.TrackerServer;

/**
 * TrackingRequest against the tracker stand-in on loopback, reached through the JVM's proxy
 * settings as the game's URL names another host.
 */
public class TrackingRequestTest {

    private HttpServer tracker;

    /**
     * Keeps the first status or result and wakes await; the callbacks and await all lock the
     * listener, so the fields written on the request's thread are seen by the test thread.
     */
    private static final class Listener implements ResultListener {
        Integer status;
        String result;

        public synchronized void onStatus(int status) {
            this.status = status;
            notifyAll();
        }

        public synchronized void onResult(String result) {
            this.result = result;
            notifyAll();
        }

        /**
         * Returns once either callback has fired, or after about 10 s with both still null, which
         * the callers' asserts then report.
         */
        synchronized void await() throws InterruptedException {
            long end = System.currentTimeMillis() + 10000;
            while (status == null && result == null && System.currentTimeMillis() < end) {
                wait(100);
            }
        }
    }

    @Before
    public void startTracker() throws Exception {
        // Port 0 lets the system pick a free port, which proxyTo reads back from the server's
        // address.
        tracker = TrackerServer.start(0);
        proxyTo(tracker);
    }

    @After
    public void stopTracker() {
        tracker.stop(0);
    }

    /**
     * This redirects later plain HTTP connections anywhere in this JVM, not only the next request.
     */
    private static void proxyTo(HttpServer server) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
    }

    private static Listener send(int maxLength, RecordList scores, RecordList table) throws InterruptedException {
        Listener listener = new Listener();
        new TrackingRequest(7, "test", maxLength).submit(null, scores, table, listener);
        listener.await();
        return listener;
    }

    /**
     * After the insert the two-entry score list reads ann 900, new 800, with bob dropped; a good
     * reply must end in onResult with an empty string and no onStatus call.
     */
    private static void assertReplyApplied(int maxLength) throws Exception {
        RecordList scores = new RecordList(new String[] {"ann", "bob"}, new int[] {900, 10});
        RecordList table = new RecordList(new String[] {"-"}, new int[] {0, 0});
        scores.insert("new", 800);
        Listener listener = send(maxLength, scores, table);
        assertEquals("", listener.result);
        assertNull(listener.status);
        // Ranks from the tracker's table, the new record no longer flagged new, and its best two
        assertEquals("1,ann,900,D,2,new,800,N,", scores.toText());
        assertEquals("1,ann,900,D,2,new,800,D,", table.toText());
    }

    @Test
    public void oneRequestAppliesTheReplyToBothLists() throws Exception {
        assertReplyApplied(1000);
    }

    @Test
    public void chunksApplyTheReplyToBothLists() throws Exception {
        // With maxLength 60 the upload goes out in chunks, and the lists must still end the same
        // as in one request.
        assertReplyApplied(60);
    }

    @Test
    public void aChunkReplyThatRefusesOrCarriesAnotherSeqReportsStatusZero() throws Exception {
        // Each reply is served to every request by a throwaway server; both must end in
        // onStatus(0) and never onResult.
        for (String reply : new String[] {"0,0,1", "1,5,1"}) {
            HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            final byte[] body = reply.getBytes("UTF-8");
            refusing.createContext("/", exchange -> {
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            });
            refusing.start();
            proxyTo(refusing);
            try {
                Listener listener = send(60, new RecordList(new String[] {"a"}, new int[] {1}), new RecordList());
                // The reply is the assert message, so a failure names the case.
                assertEquals(reply, Integer.valueOf(0), listener.status);
                assertNull(listener.result);
            } finally {
                proxyTo(tracker);
                refusing.stop(0);
            }
        }
    }

    @Test
    public void noServerReportsAStatus() throws Exception {
        // Binding and then closing a socket leaves a local port with no listener, so the proxy
        // connection is refused; only the port changes, the host stays 127.0.0.1.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        closed.close();
        System.setProperty("http.proxyPort", "" + closed.getLocalPort());
        try {
            Listener listener = send(1000, new RecordList(new String[] {"a"}, new int[] {1}), new RecordList());
            // Only that some status arrives is checked, not which.
            assertNotNull(listener.status);
            assertNull(listener.result);
        } finally {
            proxyTo(tracker);
        }
    }
}
