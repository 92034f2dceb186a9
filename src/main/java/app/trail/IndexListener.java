/*
 * Callback that receives one integer index through onIndex.
 */
package app.trail;

public interface IndexListener {
	void onIndex(int index);
}
