/*
 * Abstract source of the page count, page sizes, a render-ahead float and per-tile bitmaps.
 * Subclasses are told which tiles are visible, and the listener setter does nothing unless
 * overridden.
 */
package app.ecm.pagesview;

import android.graphics.Bitmap;

import java.util.Collection;

public abstract class PagesProvider {
    public PagesProvider() {
    }

    public abstract int getPageCount();

    public abstract int[][] getPageSizes();

    public abstract float getRenderAhead();

    public abstract Bitmap getPageBitmap(Tile tile);

    public abstract void setVisibleTiles(Collection<Tile> tiles);

    public void setOnImageRenderedListener(OnImageRenderedListener listener) {
    }
}
