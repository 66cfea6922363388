/*
 * Contract for a message that names a target class and can show itself.
 */
package ie.ul.ultemat.msg;

import android.content.Context;

public interface ExecuteMessage {
	public Class<?> getTargetActivity();
	public void show(Context context);
}
