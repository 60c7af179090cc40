package Main;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * One record store of int records, opened by name and created on first use. A store that can't
 * be read or written is left as it is.
 */
public final class RecordStoreHelper {

	private RecordStore store;

	public RecordStoreHelper(String name) {
		try {
			store = RecordStore.openRecordStore(name, true);
		} catch (RecordStoreException e) {
			store = null;
		}
	}

	/**
	 * True only when the store holds records.
	 */
	public boolean exists() {
		try {
			return store != null && store.getNumRecords() > 0;
		} catch (RecordStoreException e) {
			return false;
		}
	}

	public int readInt(int recordId) {
		try {
			byte[] data = store.getRecord(recordId);
			return (data[0] & 0xff) << 24 | (data[1] & 0xff) << 16 | (data[2] & 0xff) << 8 | (data[3] & 0xff);
		} catch (RecordStoreException e) {
			return 0;
		}
	}

	public void writeInt(int value, int recordId) {
		try {
			store.setRecord(recordId, toBytes(value), 0, 4);
		} catch (RecordStoreException e) {
		}
	}

	public void addInt(int value) {
		try {
			store.addRecord(toBytes(value), 0, 4);
		} catch (RecordStoreException e) {
		}
	}

	public void close() {
		try {
			if (store != null) {
				store.closeRecordStore();
			}
		} catch (RecordStoreException e) {
		}
	}

	private static byte[] toBytes(int value) {
		return new byte[] { (byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value };
	}
}
