/*
 * Single-method callback whose implementers receive the new int index on change.
 */
package app.listener;

public interface IndexListener {
    void onIndexChanged(int index);
}
