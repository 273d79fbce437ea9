/*
 * Fetches one URL on its own thread, reads the whole reply as text and hands it to its
 * TrackingRequest, reporting failures as numeric status codes. It calls dequeue on its
 * RequestQueue both after an open failure and at the normal end, which removes this request and
 * lets the queue start the next one.
 */
package app.tracking;

import java.io.InputStream;
import java.io.InputStreamReader;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class HttpFetcher extends Thread {

//---------------------------------------------------------------------------

	private String url = null;
	private TrackingRequest listener = null;
	private RequestQueue queue = null;
	private Thread worker = null;
	private InputStream input = null;

	protected HttpConnection connection = null;

//---------------------------------------------------------------------------

	public HttpFetcher(RequestQueue parent, String url, TrackingRequest listener) {

		this.queue = parent;
		this.url = url;
		this.listener = listener;
		worker = new Thread(this);
		worker.start();
	}

//---------------------------------------------------------------------------

	public final void run() {

		System.gc();

		try {
			connection = (HttpConnection)Connector.open(url);
			input = connection.openInputStream();
		} catch (Exception e) {
			// Status 0 means the connection or its stream could not be opened, so handleReply is
			// never called.
			listener.reportStatus(0);
			try {
				if (connection != null)
					connection.close();
			} catch (Exception e2) {}
			queue.dequeue();
			return;
		}

		try {
			InputStreamReader reader = new InputStreamReader(input);
			String result = "";
			int c;

			while ( (c = reader.read()) != -1)
				result += (char)c;

			// handleReply runs even for an empty reply, and status 1 follows it; status 2 covers
			// read errors and anything thrown by handleReply.
			listener.handleReply(result);
			if (result.length() == 0)
				listener.reportStatus(1);
		} catch (Exception e) {
			listener.reportStatus(2);
		}

		try {
			if (input != null)
				input.close();

			if (connection != null)
				connection.close();
		} catch (Exception e) {
			// Status 3 means closing failed; dequeue still runs after it.
			listener.reportStatus(3);
		}

		System.gc();
		queue.dequeue();
	}
}
