package tracker;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the tracker server behind http://tracker.example/, a game's server that is not
 * rebuilt here: a small HTTP server on 127.0.0.1, reached through the JVM's http.proxyHost and
 * http.proxyPort. It keeps the scores it is sent in a table of its own and answers from it.
 */
public final class TrackerServer implements HttpHandler {

    /** Scores sent to it, best first: {value, priority} */
    private final List<Object[]> table = new ArrayList<Object[]>();
    /** Chunks gathered so far, under the id sent back in the first chunk's reply */
    private final Map<Integer, StringBuilder> gathered = new HashMap<Integer, StringBuilder>();
    private int lastId;

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new TrackerServer());
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("tracker stand-in on 127.0.0.1:" + server.getAddress().getPort());
    }

    public void handle(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String reply = query.startsWith("splain&") ? chunk(query) : answer(query);
        byte[] body = reply.getBytes("UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** splain&data=CHUNK&seq=N&id=M: "1,seq,id" while more are to come, the answer after seq 255 */
    private synchronized String chunk(String query) {
        int seqAt = query.lastIndexOf("&seq=");
        int idAt = query.lastIndexOf("&id=");
        String data = query.substring("splain&data=".length(), seqAt);
        int seq = Integer.parseInt(query.substring(seqAt + 5, idAt));
        int id = Integer.parseInt(query.substring(idAt + 4));
        if (!gathered.containsKey(id)) {
            id = ++lastId;
            gathered.put(id, new StringBuilder());
        }
        gathered.get(id).append(data);
        if (seq == 255) {
            return answer(gathered.remove(id).toString());
        }
        return "1," + seq + "," + id;
    }

    /**
     * The list as TrackingRequest.submit builds it: version, site id, client id, two phone fields,
     * the data count and its records "index,value,priority,flag", then the status count. Records it
     * has not seen join the table; the reply is each data record's rank in it, then a value and a
     * priority for each status record, best first.
     */
    private synchronized String answer(String escaped) {
        String[] tokens = unescape(escaped).split(",", -1);
        int count = Integer.parseInt(tokens[5]);
        for (int i = 0; i < count; i++) {
            String value = tokens[6 + i * 4 + 1];
            int priority = Integer.parseInt(tokens[6 + i * 4 + 2]);
            int at = 0;
            while (at < table.size() && (Integer) table.get(at)[1] > priority) {
                at++;
            }
            while (at < table.size() && (Integer) table.get(at)[1] == priority && !table.get(at)[0].equals(value)) {
                at++;
            }
            if (at == table.size() || !table.get(at)[0].equals(value)) {
                table.add(at, new Object[] {value, priority});
            }
        }
        StringBuilder reply = new StringBuilder();
        for (int i = 0; i < count; i++) {
            int priority = Integer.parseInt(tokens[6 + i * 4 + 2]);
            int rank = 1;
            while (rank <= table.size() && (Integer) table.get(rank - 1)[1] > priority) {
                rank++;
            }
            reply.append(rank).append(',');
        }
        int statusCount = Integer.parseInt(tokens[6 + count * 4]);
        for (int i = 0; i < statusCount; i++) {
            Object[] row = i < table.size() ? table.get(i) : new Object[] {"", 0};
            reply.append(row[0]).append(',').append(row[1]).append(',');
        }
        return reply.toString();
    }

    private static String unescape(String text) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (ch != '%') {
                out.append(ch);
            } else if (text.startsWith("23", i + 1)) {
                out.append((char) Integer.parseInt(text.substring(i + 3, i + 7), 16));
                i += 6;
            } else {
                out.append((char) Integer.parseInt(text.substring(i + 1, i + 3), 16));
                i += 2;
            }
        }
        return out.toString();
    }
}
