package in.nortavan.commons.util;

/**
 * @Description: Holds the DB Constants
 */
public class DbConstants {

    /**
     * Process-wide mutable flag that starts false and is shared by all readers.
     */
    public static boolean isServerSideId = false;
}
