package util;

/**
 * Passed to MainActivity.fetchConfigValues, which calls nothing on it.
 */
public interface ConfigCallback {
}
