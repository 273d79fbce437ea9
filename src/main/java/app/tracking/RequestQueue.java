package app.tracking;

import java.util.Vector;

/**
 * Runs one HttpFetcher at a time; each queue keeps its own request lists, guarded by its own lock.
 */
public final class RequestQueue extends Thread{

//---------------------------------------------------------------------------

	public int state;

	private Thread worker = null;
	/** Set with each notify, so a notify that comes before the worker waits is not lost */
	private boolean woken = false;
	private Vector requests = new Vector(), urls = new Vector();

//---------------------------------------------------------------------------

	public RequestQueue() {
		state = 1;
		worker = new Thread(this);
		worker.start();
	}

//---------------------------------------------------------------------------

	public final synchronized void enqueue(String url, TrackingRequest request) {

		requests.addElement(request);
		urls.addElement(url);

		state = 2;

		// Only the first item wakes the worker; later items are started by dequeue once the
		// current fetch ends.
		if (urls.size() == 1) {
			woken = true;
			notify();
		}
	}

//---------------------------------------------------------------------------

	public final synchronized void dequeue() {

		requests.removeElementAt(0);
		urls.removeElementAt(0);

		if (requests.size() != 0) {
			woken = true;
			notify();
		} else
			state = 1;
	}

//---------------------------------------------------------------------------

	public final void run() {

		while (worker == Thread.currentThread()) {
			try{
				synchronized (this) {

					while (!woken)
						wait();
					woken = false;

					new HttpFetcher(this, (String)urls.elementAt(0), (TrackingRequest)requests.elementAt(0));
				}
			} catch (Exception e) {}
		}
	}
}
