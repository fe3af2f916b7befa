/*
 * Two FetchOutcome singletons, PRIMARY and FALLBACK, told apart only by identity because they hold
 * no fields.
 */
package app.auth;

import outcome.FetchOutcome;

public final class ConfigHolder extends FetchOutcome {
    public static final ConfigHolder PRIMARY = new ConfigHolder();
    public static final ConfigHolder FALLBACK = new ConfigHolder();
}
