/*
 * Performs one registration pass for an Installations object. Kind 0 simply delegates to
 * runRegistration; any other kind runs the pass inline. The persisted entry is read under both the
 * in-process LOCK and a cross-process file lock, then registered or refreshed outside those locks,
 * then written back under them. Afterwards, FID listeners are told of a changed FID, the FID is
 * cached, and exactly one of notifySuccess or notifyException is called, unless the early return
 * for an unexpired token is taken.
 */
package app.installations;

import app.installations.data.InstallationData;
import app.installations.data.InstallationEntry;
import app.installations.data.InstallationState;
import app.installations.listener.FidListener;
import app.installations.CrossProcessLock;

import java.io.IOException;

public final class RegistrationRunnable implements Runnable {
    public final int kind;
    public final Installations installations;
    /**
     * When true, a registered entry has its auth token refreshed even if the listener does not
     * report it as expired.
     */
    public final boolean force;

    public RegistrationRunnable(Installations installations, boolean force, int kind) {
        this.kind = kind;
        this.installations = installations;
        this.force = force;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                this.installations.runRegistration(this.force);
                return;
            default:
                Installations installations = this.installations;
                boolean force = this.force;
                // LOCK serialises store access within this process, while the "generatefid.lock"
                // file lock extends that to other processes of the app.
                Object lock = Installations.LOCK;
                InstallationEntry read;
                synchronized (lock) {
                    com.google.firebase.FirebaseApp firebaseApp = installations.firebaseApp;
                    CrossProcessLock acquire = CrossProcessLock.acquire(firebaseApp.getApplicationContext(), "generatefid.lock");
                    try {
                        read = installations.preferenceStore.read();
                    } finally {
                        // acquire may come back null, in which case the read still happens under
                        // LOCK only.
                        if (acquire != null) {
                            acquire.release();
                        }
                    }
                }
                Exception e;
                InstallationEntry updated;
                // The register or refresh step runs outside both locks, which are held only around
                // the store read and write.
                try {
                    // Error or UNREGISTERED entries go to registerInstallation. Other entries go to
                    // refreshAuthToken, but only when forced or when the listener asks for a
                    // retry.
                    if (!read.isError() && ((InstallationData) read).registrationStatus != InstallationState.RegistrationStatus.UNREGISTERED) {
                        // Returning here writes nothing and calls neither notify method.
                        if (!force && !installations.fidListener.isAuthTokenExpired(read)) {
                            return;
                        }
                        updated = installations.refreshAuthToken(read);
                    } else {
                        updated = installations.registerInstallation(read);
                    }
                } catch (InstallationException e2) {
                    // On failure the store is left unchanged, so the previously persisted entry
                    // stays in place.
                    e = e2;
                    installations.notifyException(e);
                    return;
                }
                synchronized (lock) {
                    com.google.firebase.FirebaseApp firebaseApp = installations.firebaseApp;
                    CrossProcessLock acquire = CrossProcessLock.acquire(firebaseApp.getApplicationContext(), "generatefid.lock");
                    try {
                        installations.preferenceStore.write(updated);
                    } finally {
                        if (acquire != null) {
                            acquire.release();
                        }
                    }
                }
                // Synchronising on the Installations object guards both the listener list and
                // cachedFid; listeners hear only about a FID that differs from the one read.
                synchronized (installations) {
                    if (installations.listeners.size() != 0 && !((InstallationData) read).fid.equals(((InstallationData) updated).fid)) {
                        for (FidListener fidListener : installations.listeners) {
                            fidListener.onFidChanged(((InstallationData) updated).fid);
                        }
                    }
                }
                // cachedFid is replaced only when the new entry has a FID, so an entry without one
                // leaves the previous cached value.
                if (updated.hasFid()) {
                    String str = ((InstallationData) updated).fid;
                    synchronized (installations) {
                        installations.cachedFid = str;
                    }
                }
                // Outcome: an error gives InstallationException(BAD_CONFIG), a rejected fid gives
                // IOException, and anything else counts as success.
                if (updated.isError()) {
                    e = new InstallationException(InstallationException.BAD_CONFIG);
                } else if (!updated.isFidRejected()) {
                    installations.notifySuccess(updated);
                    return;
                } else {
                    e = new IOException("Installation ID could not be validated with the Firebase servers (maybe it was deleted). Firebase Installations will need to create a new Installation ID and auth token. Please retry your last request.");
                }
                installations.notifyException(e);
                return;
        }
    }
}
