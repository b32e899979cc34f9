package app.ecm.pagesview;

/**
 * Key of a rendered page piece in PagesProvider and OnImageRenderedListener.
 */
public class Tile {
}
