/*
 * Holds a fixed-length singly linked list of records, each with an index, a text value, a priority
 * and a flag written as N, D or U, kept in falling priority order. insert pushes a record in
 * before the first lower priority and shifts the rest down, so the last one drops off. toText and
 * toBytes write every record as four comma-terminated fields. load reads that layout back through
 * the static tokenizer fields pos and source, which it resets first, so only one parse can use
 * them at a time.
 */
package app.tracking;

/*
 * Linked list of records with a comma-separated text and byte encoding
 */

public final class RecordList {

//---------------------------------------------------------------------------

	private static final char[] flagCodes = {'N', 'D', 'U'};

	/**
	 * count is set on the head only and gives the number of records; cursor is used only while the
	 * array constructor appends.
	 */
	private RecordList cursor = null, next = null;
	public int count = 0, index, priority;
	public byte flag = 1;
	public String value;

//---------------------------------------------------------------------------

	public RecordList(String[] values, int[] priorities) {

		cursor = this;

		// Builds one record per priority, and the last value fills in when values is shorter; for
		// example values {a} with priorities {5,3} gives (1,a,5) and (2,a,3).
		for (int i = 0; i < priorities.length; i++) {

			if (count != 0) {
				cursor.next = new RecordList();
				cursor = cursor.next;
			}

			cursor.index = ++count;
			cursor.value = i < values.length ? values[i] : values[values.length - 1];
			cursor.priority = priorities[i];
		}
	}

//---------------------------------------------------------------------------

	public RecordList() {

		cursor = this;
	}

//---------------------------------------------------------------------------

	public final RecordList nodeAt(int index) {

		RecordList node = this;

		while(index-- > 0)
			if ( (node = node.next) == null)
				return null;

		return node;
	}

//---------------------------------------------------------------------------

	public final int insert(String text, int level) {

		// Returns the 1-based position of the new text, or count+1 with nothing changed when no
		// record has a lower priority. For example, priorities 9,5,3 holding a,b,c with
		// insert("x",7) gives 9 a, 7 x with flag U, 5 b, and returns 2; c is dropped.
		RecordList node = this;
		int index = 1;
		byte newFlag = 2;

		while (node != null) {

			// The test is strictly lower, so a new record goes after existing records of equal
			// priority.
			if (node.priority < level) {

				int i = node.index;

				// Shift the following records down by one, the last one drops off
				while (node != null) {

					int j = node.index + 1;

					String oldText = node.value;
					int oldLevel = node.priority;
					byte oldFlag = node.flag;

					node.index = i;
					node.value = text;
					node.priority = level;
					node.flag = newFlag;

					i = j;
					text = oldText;
					level = oldLevel;
					newFlag = oldFlag;

					node = node.next;
				}

				break;
			}

			node = node.next;
			index++;
		}

		return index;
	}

//---------------------------------------------------------------------------
// DECODE
//---------------------------------------------------------------------------

	public static int pos = 0;
	public static String source;

	/**
	 * Returns the text up to the next comma and moves pos past it, or the rest of source when no
	 * comma follows, and throws once pos reaches the end. For example, "3,ab," yields "3", then
	 * "ab", then throws.
	 */
	public static final String nextToken() throws Exception {

		String result = "";
		int pos1;

		if ( (pos1 = source.indexOf(',', pos)) > 0) {
			result = source.substring(pos, pos1);
			pos = pos1 + 1;
		}
		else if (pos >= source.length())
			throw new Exception();
		else {
			result = source.substring(pos);
			pos = source.length();
		}

		return result;
	}

//---------------------------------------------------------------------------

	public static final int toInt(String text) {

		try {
			return Integer.parseInt(text);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

//---------------------------------------------------------------------------

	public final boolean load(byte[] bytes) {

		try {
			// Returns false for null input, an odd byte count, too few tokens or an empty flag
			// token; records read before the failure keep their new values.
			if (bytes == null)
				return false;

			pos = 0;
			source = "";

			// Each pair of bytes makes one char, low byte first, matching toBytes.
			for (int i = 0; i < bytes.length; i+=2)
				source += (char)((bytes[i] & 0xFF) + (bytes[i + 1] << 8));

			RecordList node;

			for (int i = 0; i < count; i++)
				if ( (node = nodeAt(i)) != null) {
					node.index = toInt(nextToken());
					node.value = nextToken();
					node.priority = toInt(nextToken());

					String flag = nextToken();

					// Only the first letter counts: N gives 0, D gives 1 and anything else gives
					// 2.
					if (flag.charAt(0) == flagCodes[0])
						node.flag = 0;
					else if (flag.charAt(0) == flagCodes[1])
						node.flag = 1;
					else
						node.flag = 2;
				}

			return true;
		} catch (Exception e) {
			return false;
		}
	}

//---------------------------------------------------------------------------
// ENCODE
//---------------------------------------------------------------------------

	public final String toText() {

		// Every field, the last included, ends with a comma, e.g. "1,a,5,D,2,b,3,U," for two
		// records.
		String result = "";
		RecordList node = this;

		while (node != null) {

			result += node.index;
			result += ',';
			result += node.value;
			result += ',';
			result += node.priority;
			result += ',';
			result += flagCodes[node.flag];
			result += ',';
			node = node.next;
		}

		return result;
	}

//---------------------------------------------------------------------------

	public final byte[] toBytes() {


		String text = "";
		RecordList node = this;

		while (node != null) {

			text += node.index;
			text += ',';
			text += node.value;
			text += ',';
			text += node.priority;
			text += ',';
			text += flagCodes[node.flag];
			text += ',';
			node = node.next;
		}

		byte[] bytes = new byte[text.length() * 2];

		for (int i = 0; i <text.length(); i++) {
			bytes[i*2] = (byte)(text.charAt(i) & 0x00FF);
			bytes[i*2+1] = (byte)((text.charAt(i) & 0xFF00) >> 8);
		}

		return bytes;
	}
}
