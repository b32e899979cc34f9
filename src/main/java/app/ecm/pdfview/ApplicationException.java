/*
 * Checked exception that only carries a detail message up to Exception.
 */
package app.ecm.pdfview;

public class ApplicationException extends Exception {
    private static final long serialVersionUID = 3168318522532680977L;

    public ApplicationException(String detailMessage) {
        super(detailMessage);
    }
}
