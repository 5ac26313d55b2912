package app.support;

/**
 * Interface to denote a marker.
 */
public interface Marker {
}
