package app.crash;

import android.util.Log;

import java.io.File;
import java.util.NavigableSet;
import java.util.TreeSet;
import java.util.concurrent.Callable;

import persistence.FileManager;
import persistence.SessionFileStore;
import common.CrashMarker;

/**
 * Reports as a Boolean whether the previous run crashed. A found marker is deleted, so only the
 * first check after a crash sees it.
 */
public final class PreviousCrashCheck implements Callable {
    public final AppContainer container;

    @Override
    public final Object call() {
        CrashState crashState = this.container.crashState;
        CrashMarker localPersistedMarker = crashState.marker;
        localPersistedMarker.getClass();
        boolean markerExists = new File(((FileManager)localPersistedMarker.fileManager).directory, (String)localPersistedMarker.fileName).exists();
        boolean crashedOnPreviousRun = true;

        if (!markerExists) {
            // Without a marker, fall back to the newest session id and let the checker decide.
            SessionFileStore sortedSessionFiles = crashState.storage.sessionFileStore;
            sortedSessionFiles.getClass();
            // Session ids are sorted in reverse string order, so first() is the greatest id. An
            // empty directory gives no id.
            NavigableSet<String> sessionIds = new TreeSet<String>(FileManager.namesOf(sortedSessionFiles.root.directory.list())).descendingSet();
            String lastSessionId = sessionIds.isEmpty() ? null : sessionIds.first();
            // No session id, or one the checker rejects, counts as no crash.
            if (!(lastSessionId == null || !crashState.sessionChecker.isValid(lastSessionId))) {
                crashedOnPreviousRun = true;
            }
            else {
                crashedOnPreviousRun = false;
            }
        }
        else {
            if (Log.isLoggable("FirebaseCrashlytics", 2)) {
                Log.v("FirebaseCrashlytics", "Found previous crash marker.", (Throwable)null);
            }
            CrashMarker localPersistedMarker2 = crashState.marker;
            localPersistedMarker2.getClass();
            // The marker is consumed here, but the result for this call stays true.
            new File(((FileManager)localPersistedMarker2.fileManager).directory, (String)localPersistedMarker2.fileName).delete();
        }

        return crashedOnPreviousRun;
    }

    public PreviousCrashCheck(AppContainer container) {
        this.container = container;
    }
}
