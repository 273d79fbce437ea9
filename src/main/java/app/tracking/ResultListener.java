/*
 * Callback that receives a request's numeric status codes and its result text.
 */
package app.tracking;

public interface ResultListener {

//---------------------------------------------------------------------------

	public abstract void onStatus(int status);
	public abstract void onResult(String result);
}
