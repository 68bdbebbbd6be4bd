/*
 * Callback that receives the loaded strings as an array, or the load's exception.
 */
package renvevel;

public interface IStringLoader {
	void OnLoaded(String[] response);

	void OnLoadError(Exception err);
}
