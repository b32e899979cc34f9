/*
 * Callback that receives rendered bitmaps keyed by their tile, or a rendering failure.
 */
package app.ecm.pagesview;

import android.graphics.Bitmap;

import java.util.Map;

public interface OnImageRenderedListener {
    void onImagesRendered(Map<Tile, Bitmap> renderedTiles);

    void onRenderingException(RenderingException exception);
}
