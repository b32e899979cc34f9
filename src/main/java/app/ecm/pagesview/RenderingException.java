/*
 * Checked exception with only a message, passed to OnImageRenderedListener when rendering fails.
 */
package app.ecm.pagesview;

public class RenderingException extends Exception {
    private static final long serialVersionUID = 1010978161527539002L;

    public RenderingException(String detailMessage) {
        super(detailMessage);
    }
}
