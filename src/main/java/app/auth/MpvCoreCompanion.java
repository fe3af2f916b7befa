package app.auth;

/** The class behind MpvCore.Companion, MpvCore's static companion; no caller reads a member of it. */
public final class MpvCoreCompanion {
}
