/*
 * Empty interface that declares no methods, so implementers need add nothing.
 */
package app.listener;

public interface BaseListener {
}
