/*
 * Exposes an int placement id from whatever class implements it.
 */
package app.adapter;

public interface PlacementIdProvider {
    int getPlacementId();
}
