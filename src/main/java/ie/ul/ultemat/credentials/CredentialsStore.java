/*
 * Keeps one set of login credentials in a static field and persists it to a private app file using
 * Java serialization. save replaces the in-memory copy and writes it, load reads the file back
 * into that field, and remove clears both. The getters return null until save or a successful load
 * has run. Because the field is static, every caller in the process shares the same copy.
 */
package ie.ul.ultemat.credentials;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

public class CredentialsStore {
	/**
	 * Null until save or load succeeds. remove resets it to null, and so does load when the file
	 * is absent; other load failures leave it unchanged.
	 */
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
	
	public static void save(Context context, String user, String pass, String codUser) {
		creds=new Credentials();
		creds.user = user;
		creds.pass = pass;
		creds.codUser = codUser;
		try (FileOutputStream fout = context.openFileOutput(filename, Context.MODE_PRIVATE);
			 ObjectOutputStream oos = new ObjectOutputStream (fout)) {
			oos.writeObject(creds);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes the file and the credentials held in memory.
	 */
	public static boolean remove(Context context) {
		creds = null;
		return context.deleteFile(filename);
	}
	
	public static void load(Context context) {
		try (FileInputStream fis = context.openFileInput(filename);
			 ObjectInputStream is = new ObjectInputStream(fis)) {
			creds = (Credentials) is.readObject();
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
