/*
 * Final class with no fields, constructors of its own or methods.
 */
package app.ecm.pdfview;

public final class AndroidReflections {
}
