/*
 * Callback that receives a loaded Bitmap, or the exception from a failed load.
 */
package renvevel;

import android.graphics.Bitmap;

public interface IBitmapLoader {
	void OnLoaded(Bitmap map);

	void OnLoadError(Exception err);
}
