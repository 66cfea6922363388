/*
 * Clears the app's data directory, the parent of its cache directory, by recursively deleting each
 * entry except the one named lib. deleteFile removes plain files only and reports whether all of
 * them were deleted.
 */
package ie.ul.judgements.util;

import android.content.Context;

import java.io.File;

public class AppData {
	
	public static void clearApplicationData(Context context) {
		File cache = context.getCacheDir();
		File appDir = new File(cache.getParent());
		if (appDir.exists()) {
			String[] children = appDir.list();
			for (String s : children) {
				if (!s.equals("lib")) {
					deleteFile(new File(appDir, s));
				}
			}
		}
	}

	public static boolean deleteFile(File file) {
		boolean deletedAll = true;
		if (file != null) {
			// Directories are emptied but not deleted themselves; the result is false if any file
			// beneath failed to delete.
			if (file.isDirectory()) {
				String[] children = file.list();
				for (int i = 0; i < children.length; i++) {
					boolean success = deleteFile(new File(file, children[i]));
					if (!(success && deletedAll)) {
						deletedAll = false;
					}
				}
			} else {
				deletedAll = file.delete();
			}
		}
		return deletedAll;
	}

}
