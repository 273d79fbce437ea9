package example;

import app.tracking.RecordList;
import app.tracking.ResultListener;
import app.tracking.TrackingRequest;

/**
 * A caller of app.tracking: puts a new score into a score list, sends it and a status list to
 * the tracker, once in one request and once in chunks, and prints the lists before and after.
 */
public final class TrackingExample implements ResultListener {

    /**
     * Set by either callback under the lock, so an answer that arrives before send starts waiting
     * is not missed.
     */
    private boolean answered;

    public static void main(String[] args) throws InterruptedException {
        send("one request", 1000, new String[] {"ann", "bob", "cat"}, new int[] {5000, 3000, 1000});
        send("chunks", 60, new String[] {"dan", "eve", "fay"}, new int[] {6000, 2000, 500});
        // The library's queue threads never end by themselves
        System.exit(0);
    }

    private static void send(String how, int maxLength, String[] names, int[] points) throws InterruptedException {
        RecordList scores = new RecordList(names, points);
        // The table starts as one placeholder name with three zero values, and submit fills it
        // from the reply.
        RecordList table = new RecordList(new String[] {"-"}, new int[] {0, 0, 0});
        scores.insert("you", 3500);
        System.out.println(how + ", before: scores " + scores.toText() + " table " + table.toText());

        TrackingExample listener = new TrackingExample();
        new TrackingRequest(1, "example", maxLength).submit(null, scores, table, listener);
        synchronized (listener) {
            if (!listener.answered) {
                // This is a single wait of up to 10 s, not a loop, so a wakeup without an answer
                // still prints the lists.
                listener.wait(10000);
            }
        }
        System.out.println(how + ", after: scores " + scores.toText() + " table " + table.toText());
    }

    public synchronized void onStatus(int status) {
        System.out.println("onStatus(" + status + ")");
        answered = true;
        notifyAll();
    }

    public synchronized void onResult(String result) {
        System.out.println("onResult(\"" + result + "\")");
        answered = true;
        notifyAll();
    }
}
