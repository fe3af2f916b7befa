package app.auth;

public final class ConfigHolder extends b0.f_2 {
    public static final ConfigHolder PRIMARY = new ConfigHolder();
    public static final ConfigHolder FALLBACK = new ConfigHolder();
}
