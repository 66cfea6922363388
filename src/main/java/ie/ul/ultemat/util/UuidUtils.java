package ie.ul.ultemat.util;

import java.util.UUID;

public class UuidUtils {
    /**
     * Case is ignored, so an uppercase canonical UUID also passes.
     */
    public static boolean isUUIDValid(String uuid) {
        try {
            UUID result = UUID.fromString(uuid);

            // fromString also accepts non-canonical forms, so require a round trip
            return (uuid.toLowerCase().contentEquals(result.toString().toLowerCase()));
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
    }
}
