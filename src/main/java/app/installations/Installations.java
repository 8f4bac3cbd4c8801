/*
 * Keeps one installation record per FirebaseApp and answers id and token requests from it. Each
 * request adds a Waiter to a shared list and queues a runnable on a single-thread executor, so
 * queued work runs one job at a time in call order. notifySuccess completes the Waiters that the
 * current entry satisfies and leaves the rest for a later entry, while notifyException fails them
 * all. runRegistration makes and stores the id under the static LOCK and a file lock.
 * registerInstallation and refreshAuthToken turn server replies into new entries and leave storing
 * them to their caller.
 */
package app.installations;

import com.google.firebase.FirebaseApp;
import com.google.firebase.installations.remote.FirebaseInstallationServiceClient;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.util.Base64;

import app.installations.data.InstallationData;
import app.installations.data.InstallationEntry;
import app.installations.data.InstallationState;
import app.installations.listener.FidListener;
import app.task.TaskResult;

/**
 * This app's installation: an id made once and registered with the installations server, and
 * the auth token that registration and later refreshes give. Requests wait for the state they need.
 */
public class Installations {
    /**
     * Static, so id creation is serialized across all instances in this process, and all of them
     * use the same "[DEFAULT]" store.
     */
    public static final Object LOCK = new Object();
    /**
     * Weak keys let an instance go once its FirebaseApp is no longer referenced elsewhere. Access
     * is synchronized on the map itself.
     */
    private static final Map<FirebaseApp, Installations> INSTANCES = new WeakHashMap<>();

    public final FirebaseApp firebaseApp;
    public final InstallationState preferenceStore;
    /**
     * Overrides nothing, so notifySuccess judges token expiry by the interface's default rule.
     */
    public final FidListener fidListener = new FidListener() {
    };
    public final Set<FidListener> listeners = new HashSet<>();
    public String cachedFid;

    private final FirebaseInstallationServiceClient server;
    /**
     * A single thread: queued runnables run one after another, in the order they were submitted.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /** Pending requests: each completes with the id, or with the auth token when wantsToken. */
    private final List<Waiter> waiters = new ArrayList<>();

    /**
     * One pending request. Its task is completed at most once, because every path removes it from
     * the list under the lock before completing it.
     */
    private static final class Waiter {
        final boolean wantsToken;
        final TaskResult<String> task = new TaskResult<>();

        Waiter(boolean wantsToken) {
            this.wantsToken = wantsToken;
        }
    }

    private Installations(FirebaseApp firebaseApp) {
        this.firebaseApp = firebaseApp;
        // Every instance uses the "[DEFAULT]" store whatever its app is, so all of them read and
        // write one preferences file.
        this.preferenceStore = new InstallationState(firebaseApp.getApplicationContext(), "[DEFAULT]");
        this.server = new FirebaseInstallationServiceClient(firebaseApp.getApplicationContext());
    }

    public static Installations getInstance(FirebaseApp app) {
        synchronized (INSTANCES) {
            Installations installations = INSTANCES.get(app);
            if (installations == null) {
                installations = new Installations(app);
                INSTANCES.put(app, installations);
            }
            return installations;
        }
    }

    /** Completes with the installation id, made and stored on first use. */
    public TaskResult<String> getId() {
        // The Waiter is added before the runnable is queued, so even a runnable that finishes at
        // once still finds it.
        Waiter waiter = addWaiter(false);
        executor.execute(new DispatchRunnable(this));
        return waiter.task;
    }

    /** Completes with a valid auth token, registering first; forceRefresh asks for a new one. */
    public TaskResult<String> getToken(boolean forceRefresh) {
        Waiter waiter = addWaiter(true);
        executor.execute(new RegistrationRunnable(this, forceRefresh, 0));
        return waiter.task;
    }

    private Waiter addWaiter(boolean wantsToken) {
        Waiter waiter = new Waiter(wantsToken);
        synchronized (waiters) {
            waiters.add(waiter);
        }
        return waiter;
    }

    /**
     * Makes an id when none is stored, answers whoever the stored state already satisfies, then
     * registers or refreshes on the executor.
     */
    public void runRegistration(boolean force) {
        InstallationData entry;
        synchronized (LOCK) {
            // Taken inside LOCK: threads in this process wait on LOCK, and other processes wait on
            // the file. When acquire returns null, only LOCK applies.
            CrossProcessLock lock = CrossProcessLock.acquire(firebaseApp.getApplicationContext(), "generatefid.lock");
            try {
                entry = preferenceStore.read();
                // Only a NOT_GENERATED entry gets a new id. A rejected entry has that status too,
                // so it is replaced here. The new entry is stored before the file lock is
                // released, so the next reader sees it.
                if (entry.registrationStatus == InstallationState.RegistrationStatus.NOT_GENERATED) {
                    entry = entry.withUnregisteredFid(newFid());
                    preferenceStore.write(entry);
                }
            } finally {
                if (lock != null) {
                    lock.release();
                }
            }
        }
        // Forcing clears the token only in this local copy, never in the store. As a result
        // notifySuccess answers id requests here but leaves token requests pending.
        if (force) {
            entry = entry.withClearedAuthToken();
        }
        notifySuccess(entry);
        executor.execute(new RegistrationRunnable(this, force, 1));
    }

    /** Registers the entry's id; an unreachable server throws, a refusal gives an error entry. */
    public InstallationEntry registerInstallation(InstallationEntry entry) throws InstallationException {
        // The cast holds only for InstallationData; any other InstallationEntry throws
        // ClassCastException.
        InstallationData data = (InstallationData) entry;
        FirebaseInstallationServiceClient.InstallationResponse response;
        try {
            // An IOException means there was no reply at all and becomes UNAVAILABLE. A reply with
            // any code other than OK is treated as a refusal.
            response = server.createFirebaseInstallation(data.fid);
        } catch (IOException e) {
            throw new InstallationException(InstallationException.UNAVAILABLE, e);
        }
        if (response.code != FirebaseInstallationServiceClient.ResponseCode.OK) {
            return data.withError("BAD CONFIG");
        }
        // Stores the server's fid, which need not be the one sent. The creation time is in epoch
        // seconds to match expiresInSecs, which isAuthTokenExpired adds to it.
        return data.withRegistered(response.fid, response.refreshToken, response.authToken, response.expiresInSecs, System.currentTimeMillis() / 1000);
    }

    /** A new auth token for a registered entry; an id the server no longer knows is rejected. */
    public InstallationEntry refreshAuthToken(InstallationEntry entry) throws InstallationException {
        InstallationData data = (InstallationData) entry;
        FirebaseInstallationServiceClient.InstallationResponse response;
        try {
            response = server.generateAuthToken(data.fid, data.refreshToken);
        } catch (IOException e) {
            throw new InstallationException(InstallationException.UNAVAILABLE, e);
        }
        // AUTH_ERROR keeps the fid but sets NOT_GENERATED, so once that entry is stored,
        // runRegistration makes a new id.
        if (response.code == FirebaseInstallationServiceClient.ResponseCode.AUTH_ERROR) {
            return data.withFidRejected();
        }
        if (response.code != FirebaseInstallationServiceClient.ResponseCode.OK) {
            return data.withError("BAD CONFIG");
        }
        // Keeps the fid, the status and the refresh token; only the auth token and its times
        // change.
        return data.withAuthToken(response.authToken, response.expiresInSecs, System.currentTimeMillis() / 1000);
    }

    /** Every pending request fails with e. */
    public void notifyException(Exception e) {
        List<Waiter> failed;
        synchronized (waiters) {
            // The list is copied and cleared under the lock and the tasks are completed outside
            // it, so no task completes while the list is locked. Requests added in the meantime
            // wait for the next entry.
            failed = new ArrayList<>(waiters);
            waiters.clear();
        }
        for (Waiter waiter : failed) {
            waiter.task.setException(e);
        }
    }

    /** Answers the requests this entry satisfies: an id once there is one, a token once it is valid. */
    public void notifySuccess(InstallationEntry entry) {
        InstallationData data = (InstallationData) entry;
        List<Waiter> done = new ArrayList<>();
        synchronized (waiters) {
            Iterator<Waiter> it = waiters.iterator();
            while (it.hasNext()) {
                Waiter waiter = it.next();
                // Example: a REGISTERED entry whose token has two more hours answers both kinds of
                // request. An UNREGISTERED or error entry with a fid answers only id requests, and
                // a rejected entry answers neither.
                boolean ready = waiter.wantsToken
                        ? data.isRegistered() && !fidListener.isAuthTokenExpired(data)
                        : data.hasFid() && !data.isFidRejected();
                if (ready) {
                    done.add(waiter);
                    it.remove();
                }
            }
        }
        for (Waiter waiter : done) {
            waiter.task.setResult(waiter.wantsToken ? data.authToken : data.fid);
        }
    }

    /** 22 url-safe characters from a random UUID, the first four bits set to 0111. */
    private static String newFid() {
        UUID uuid = UUID.randomUUID();
        // 17 bytes: the UUID's 16, plus one slot for a copy of the first byte.
        ByteBuffer buffer = ByteBuffer.allocate(17);
        buffer.putLong(uuid.getMostSignificantBits());
        buffer.putLong(uuid.getLeastSignificantBits());
        byte[] bytes = buffer.array();
        // Saves the first byte, including its original top four bits, at the end before those bits
        // are overwritten.
        bytes[16] = bytes[0];
        bytes[0] = (byte) (0x70 | (bytes[0] & 0x0f));
        // 17 bytes encode to 23 characters without padding. Keeping 22 keeps 132 bits: the 16
        // bytes plus the top half of the copied byte, so the overwritten bits survive. The first
        // character starts with the bits 0111, so it is always c, d, e or f.
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING).substring(0, 22);
    }
}
