package ie.ul.ultemat.credentials;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

/**
 * Holds one set of credentials in a static field, mirrored to the app-private file creds.ser.
 */
public class CredentialsStore {
	private static Credentials creds;
	private static final String filename="creds.ser";

	public static String getUserName() {
		return creds != null ? creds.user : null;
	}
	public static String getPassword() {
		return creds != null ? creds.pass : null;
	}
	public static String getCodUser() {
		return creds != null ? creds.codUser : null;

	}
	
	/**
	 * Replaces the in-memory credentials before writing, so the getters return the new values even
	 * when the file write fails.
	 */
	public static void save(Context context, String user, String pass, String codUser) {
		FileOutputStream fout;
		ObjectOutputStream oos;
		creds=new Credentials();
		creds.user = user;
		creds.pass = pass;
		creds.codUser = codUser;
		try {
			fout = context.openFileOutput(filename, Context.MODE_PRIVATE);
			oos = new ObjectOutputStream (fout);
			oos.writeObject(creds);
			oos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes only the file; credentials already in memory stay until load runs again.
	 */
	public static boolean remove(Context context) {
		return context.deleteFile(filename);
	}
	
	/**
	 * A missing file clears the credentials; other read failures are only logged and leave the
	 * previous values in place.
	 */
	public static void load(Context context) {
		 FileInputStream fis;
		 ObjectInputStream is;
		try {
			fis = context.openFileInput(filename);
			is = new ObjectInputStream(fis);
			creds = (Credentials) is.readObject();
			is.close();
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			creds = null;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}		 
	}
}
