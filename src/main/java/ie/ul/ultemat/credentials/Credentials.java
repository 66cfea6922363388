/*
 * Serializable holder for a user name, a password and a user code.
 */
package ie.ul.ultemat.credentials;

import java.io.Serializable;

public class Credentials implements Serializable {
	private static final long serialVersionUID = 42l;

	String user;
	String pass;
	String codUser;
}
