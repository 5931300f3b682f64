/*
 * Checked exception that holds only a message and is declared by most EntityDao methods.
 */
package in.nortavan.commons.db.exception;

public class DaoException extends Exception{

    private static final long serialVersionUID = 1L;

    public DaoException(String message) {
        super(message);
    }

}
