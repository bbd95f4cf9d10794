import javax.microedition.rms.RecordComparator;

/* 
 * Implements a sort comparison of two records. Data in the records are treated as strings. 
 * The sorting is descending, i.e. Z..A. 
 */

class RecordSorter implements RecordComparator {
	private final HighScoreStore store;

	RecordSorter(HighScoreStore store) {
		this.store = store;
	}

	/*
	 * Method compares two records. The records are expected to contain string
	 * data. The method returns: RecordComparator.EQUIVALENT if record1 is
	 * lexically equivalent to record2; RecordComparator.PRECEDES if record1 is
	 * lexically greater than record2; RecordComparator.FOLLOWS if record1 is
	 * lexically less than record2;
	 * 
	 * This sorting therefore will be from "greatest to least".
	 */
	public int compare(byte[] rec1, byte[] rec2) {
		// The bytes are decoded with the platform default charset, so the order is by
		// String.compareTo on that text.
		String text1 = new String(rec1);
		String text2 = new String(rec2);

		int flag = text1.compareTo(text2);

		if (flag == 0) {

			return RecordComparator.EQUIVALENT;
		} else if (flag > 0) {

			// A greater string is given PRECEDES, which reverses the natural order so enumeration
			// comes out highest first.
			return RecordComparator.PRECEDES;
		} else {
			return RecordComparator.FOLLOWS;
		}
	}
}
