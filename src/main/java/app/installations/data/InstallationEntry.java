/*
 * An abstract view of the stored installation state. The shown code always casts an entry to
 * InstallationData to read its fields.
 */
package app.installations.data;

/** The stored state of this app's installation, as read from and written to its store. */
public abstract class InstallationEntry {

    /** Registration was refused. */
    public abstract boolean isError();

    public abstract boolean hasFid();

    /** The server no longer knows the id, so a new one must be made. */
    public abstract boolean isFidRejected();
}
