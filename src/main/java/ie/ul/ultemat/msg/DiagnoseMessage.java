/*
 * Contract for a message that can supply a diagnostic text string.
 */
package ie.ul.ultemat.msg;

public interface DiagnoseMessage {
	public String getDiagnosticMsg();
}
