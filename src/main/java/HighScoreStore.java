import java.util.Vector;

import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class HighScoreStore {
	public RecordStore store;

	// Open the RMS store with the name passed in
	public void openStore(String name) {
		System.out.println(" open record store***************");

		try {
			// If the app is being run for the first time after install, this
			// will create the store

			store = RecordStore.openRecordStore(name, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Close the store if possible
	public void closeStore() {
		System.out.println("  close the records ");
		try {
			// Throws, and is only logged, if openStore failed and store is still null.
			store.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Write a record into the store
	public void writeRecord(String data) {
		System.out.println(" write records ");
		
		
		
		// Text is encoded with the platform default charset, matching how readRecords and
		// RecordSorter decode it.
		byte[] d = data.getBytes();
		try {
			store.addRecord(d, 0, d.length);
			
			System.out.println("no of records***********************"
					+ store.getNumRecords());
		} catch (Exception e) {

			e.printStackTrace();
		}
	}
	

	// Read all records from a store and return as a vector of strings
	// The records should contain string data only.
	public Vector readRecords() {
		
		String data = "";
		Vector vec = new Vector();
		int len = 0;

		try {
			byte[] word = new byte[4];
			// Record IDs are taken as 1 to getNumRecords(); once a record has been deleted,
			// getRecord fails and the loop stops at the first missing ID.
			for (int i = 1; i <= store.getNumRecords(); i++) {
				// The buffer only grows, so it is reused for smaller records and len bounds the
				// bytes read.
				if (store.getRecordSize(i) > word.length) { 

					word = new byte[store.getRecordSize(i)];

				}
				len = store.getRecord(i, word, 0); 
				data = new String(word, 0, len);
				vec.addElement(data);

			}
		}

		catch (Exception e) {
			e.printStackTrace();
		}

		return vec;
	}

	// Delete the RMS store with the name passed in
	public void deleteStore(String name) {

		// The delete is attempted only when at least one record store exists.
		if (RecordStore.listRecordStores() != null) {
			try {

				RecordStore.deleteRecordStore(name);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// Read at most five records, sorted in descending order
	public Vector readTopScores() {
		
		String data = "";
		Vector vec = new Vector();
		RecordEnumeration l = null;
		try {
			if(store.getNumRecords()>0)
				{
				

				RecordComparator c = new RecordSorter(this);
				l = store.enumerateRecords(null, c, false);

				// Every record is still walked, but only the first five in sorted order are kept;
				// sorting is by string, so "9" ranks above "10".
				while (l.hasNextElement()) {
					data = new String(l.nextRecord());
					if (vec != null && (vec.size() < 5)) {
						vec.addElement(data);
					}
				}
		
		}
		}

		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			if (l != null)
				l.destroy();
		}

		return vec;
	}
}
