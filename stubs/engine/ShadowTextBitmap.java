// Stand-in for the native engine, which is not rebuilt here: a Robolectric shadow of
// TextBitmap's native setBitmapData that keeps what the engine would receive.
package engine;

import android.graphics.Bitmap;

import org.egret.runtime.component.label.TextBitmap;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(TextBitmap.class)
public class ShadowTextBitmap {
	public static int width;
	public static int height;
	// A copy, as the engine makes: the shared bitmap is redrawn by the next call.
	public static int[] pixels;

	@Implementation
	protected static void setBitmapData(int width, int height, Bitmap data) {
		ShadowTextBitmap.width = width;
		ShadowTextBitmap.height = height;
		pixels = new int[width * height];
		data.getPixels(pixels, 0, width, 0, 0, width, height);
	}
}
