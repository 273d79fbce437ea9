package app.tracking;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.midlet.MIDlet;

/**
 * Builds one tracking URL from two record lists, splitting it into numbered chunks when it reaches
 * maxLength, and feeds the reply back into the lists.
 */
public final class TrackingRequest{

//---------------------------------------------------------------------------

	private RequestQueue queue;
	private RecordList dataList, statusList;
	private ResultListener listener;

	public int offset, chunkLength, id, seq;
	public String payload, prefix;

	private int siteId, maxLength;
	private String clientId = "";
	private boolean chunked;

//---------------------------------------------------------------------------

	public TrackingRequest(int siteId, String clientId, int maxLength){

		this.siteId = siteId;
		this.clientId = clientId;
		this.maxLength = maxLength;
		queue = new RequestQueue();
	}

//---------------------------------------------------------------------------

	private boolean isPercentAt(int pos) {

		if (pos < payload.length())
			return payload.charAt(pos) == '%';
		else
			return false;
	}

//---------------------------------------------------------------------------

	public final void reportStatus(int status){ listener.onStatus(status); }

//---------------------------------------------------------------------------

	public final void handleReply(String result){

		try {
			RecordList.pos = 0;
			RecordList.source = result;

			// Final reply, either for an unchunked request or after the last chunk, when offset
			// has reached the end of payload.
			if ( !chunked || offset == payload.length()) {

				int resultLength = result.length();
				// Prepends a two-byte length so readUTF can decode the reply bytes as modified
				// UTF-8; the reply must fit in 65535 characters.
				result = "" + (char)(resultLength >> 8) + (char)(resultLength & 0xFF) + result;

				RecordList.source = new DataInputStream(new ByteArrayInputStream(result.getBytes())).readUTF();
				RecordList node;

				for (int i = 0; i < dataList.count; i++)
					if ( (node = dataList.nodeAt(i)) != null) {

						// Each data record takes the next reply token as its index; a record
						// flagged 2 then drops back to flag 0.
						node.index = RecordList.toInt(RecordList.nextToken());

						if (node.flag == 2)
							node.flag = 0;
					}

				for (int i = 0; i < statusList.count; i++)
					if ( (node = statusList.nodeAt(i)) != null) {
						// Status records are renumbered from 1 in list order, and value and
						// priority come from two reply tokens each.
						node.index = i + 1;
						node.value = RecordList.nextToken();
						node.priority = RecordList.toInt(RecordList.nextToken());
					}

				listener.onResult("");
			}
			else if ( RecordList.nextToken().charAt(0) == '0')
				listener.onStatus(0);
			else if ( RecordList.toInt(RecordList.nextToken()) != seq)
				listener.onStatus(0);
			else {
				// A chunk reply is accepted only when its first character is not '0' and its
				// sequence token equals seq; the next token becomes the id sent with later chunks.
				seq++;
				id = RecordList.toInt(RecordList.nextToken());
				sendNextChunk();
			}
		} catch (Exception e) { listener.onStatus(1); }
	}

//---------------------------------------------------------------------------

	private void sendNextChunk() {

		// The room is chunkLength less the "&seq=..&id=.." suffix, counted with the longest seq,
		// 255. Shortens a chunk so it never ends inside a three-character "%xx" escape: one char
		// back when '%' is last, two when it is second to last.
		int room = chunkLength - ("&seq=255&id=" + id).length();
		int chunkSize = room;
		String chunk;

		if (isPercentAt(offset + room - 1))
			chunkSize--;

		if (isPercentAt(offset + room - 2))
			chunkSize -= 2;

		chunk = payload.substring(offset, offset + Math.min(payload.length() - offset, chunkSize));

		offset += chunk.length();
		// Sets seq to 255 on the final chunk.
		if (offset >= payload.length())
			seq = 255;

		queue.enqueue(prefix + chunk + "&seq=" + seq + "&id=" + id, this);
	}

//---------------------------------------------------------------------------

	public final void submit(MIDlet midlet, RecordList dataList, RecordList statusList, ResultListener listener) {

		// Without a MIDlet, or when either property is missing, both fields are sent as "0".
		String sim = "0", cert = "0";
		String url = "";

		this.listener = listener;
		this.dataList = dataList;
		this.statusList = statusList;

		if (midlet != null) {

			sim = midlet.getAppProperty("MIDlet-MobileNumber");
			cert = midlet.getAppProperty("MIDlet-Certificate");

			if (sim == null || cert == null) {
				sim = "0";
				cert = "0";
			}
		}

		url += "0.4," + siteId + "," + clientId + ",";
		url += sim + "," + cert + ",";
		url += dataList.count + "," + dataList.toText();
		url += statusList.count;

		String fixed = "";
		String hex = "0123456789ABCDEF";
		char ch;

		// Escapes '.', ',', '"', space, '%' and '&' as %xx; any char of 128 or above becomes "%23"
		// plus four hex digits, e.g. 0x00E9 gives "%2300E9".
		for (int i = 0; i <  url.length(); i++) {
			switch (ch = url.charAt(i)) {
			case '.':
				fixed+="%2e";
				break;

			case ',':
				fixed+="%2c";
				break;

			case '"':
				fixed+="%22";
				break;

			case ' ':
				fixed+="%20";
				break;

			case '%':
				fixed+="%25";
				break;

			case '&':
				fixed+="%26";
				break;

			default:
				if (ch < 128)
					fixed += ch;
				else {
					fixed += "%23";
					fixed += hex.charAt((ch >> 12) & 0x0F);
					fixed += hex.charAt((ch >>  8) & 0x0F);
					fixed += hex.charAt((ch >>  4) & 0x0F);
					fixed += hex.charAt( ch        & 0x0F);
				}
				break;
			}
		}

		// A URL shorter than maxLength goes out in one request; an empty payload with offset 0
		// sends its reply down the final-reply branch.
		if (("http://tracker.example/?" + fixed).length() < maxLength) {
			chunked = false;
			payload="";
			offset = payload.length();

			queue.enqueue("http://tracker.example/?" + fixed, this);
		}
		else {
			chunked = true;
			prefix = "http://tracker.example/?splain&data=";
			payload = fixed;

			offset = 0;
			// Chunk room is maxLength minus the prefix length; maxLength must exceed the prefix
			// length plus the seq and id suffix and the "%xx" margin, or chunks come out empty.
			chunkLength = maxLength - prefix.length();
			seq = 0;
			id = 0;

			sendNextChunk();
		}
	}
}
