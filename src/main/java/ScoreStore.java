/*
 * Keeps one int score in a record store named "LightRMS", creating the store and a zero record
 * when it is empty. Each score is written with DataOutputStream as a 4-byte int and read back with
 * readInt. Every method catches and ignores its exceptions, so a failed read returns 0 or the last
 * value decoded.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class ScoreStore{

	private RecordStore store = null;
	RecordEnumeration records = null;

	 public ScoreStore() {
		 try {
			 store = RecordStore.openRecordStore("LightRMS",true);
			records = store.enumerateRecords(null,null,true);
			// The first record added to a fresh store gets ID 1, the ID that readScore always
			// reads.
			if (!records.hasNextElement()) {
			 addScore(0);
			}
		 } catch (Exception e) {
			 
		 }
	}//end method

	/**
		Retrieve the stored score from record 1
	 */
	 public int readScore() {
		ByteArrayInputStream byteStream = null;
		DataInputStream dataStream = null;
		RecordEnumeration enumeration;
		int score = 0;
		try {
			 enumeration = store.enumerateRecords(null, null, true);
				 // Each pass decodes record 1 again, so the result is record 1's value, or 0 when
				 // the store has no records.
				 while (enumeration.hasNextElement()) {
					//reads record 1 once for every record in the store
					enumeration.nextRecord();
					byteStream = new ByteArrayInputStream(store.getRecord(1));
					dataStream = new DataInputStream(byteStream);
					score = dataStream.readInt();
									
				 }	
		} catch (Exception e) {
		}
		return score;
	}//end method
	 
	/**
		Write an int to storage
	 */
	 public void writeScore(int n,int index) {
		try {
			ByteArrayOutputStream stream = null;
			DataOutputStream daos = null;
			stream = new ByteArrayOutputStream();
			daos = new DataOutputStream(stream);
			daos.writeInt(n);
			byte[] objectInBytes = stream.toByteArray();
			// setRecord only overwrites an existing ID; an unknown index throws, is caught, and
			// nothing is stored.
			store.setRecord(index,objectInBytes,0,objectInBytes.length);
			stream.close();
			daos.flush();
		 } catch (Exception e) {
			
		 }
	}

	/** add an entry to record store
	 */ 
	 public void addScore(int n) {
		ByteArrayOutputStream stream = null;
		DataOutputStream daos = null;
		try {
			stream = new ByteArrayOutputStream();
			daos = new DataOutputStream(stream);
			daos.writeInt(n);
			byte[] objectInBytes = stream.toByteArray();
			store.addRecord(objectInBytes, 0, objectInBytes.length); 
			stream.close();
			daos.flush(); 
		} catch(Exception e) {
			
		} 
	}//end method

	 public void close() {
	  try {
	   store.closeRecordStore();
	  } catch (Exception e) {
	   
	  }
	 }
}//end class
