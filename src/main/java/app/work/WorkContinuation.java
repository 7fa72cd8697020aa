package app.work;

import androidx.work.Logger;
import androidx.work.WorkRequest;
import androidx.work.impl.WorkManagerImpl;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import androidx.work.Operation;

/**
 *  A continuation over a list of WorkRequests that keeps the string ids of those requests.
 */

public abstract class WorkContinuation extends androidx.work.WorkContinuation {

    public static final String TAG = Logger.tagWithPrefix("WorkContinuationImpl");

    public final WorkManagerImpl workManager;
    public final List<? extends WorkRequest> workRequests;
    public final ArrayList<String> ids;
    public final ArrayList<String> allIds;
    public boolean enqueued;
    public Operation result;

    public WorkContinuation(WorkManagerImpl workManager,
                     List<? extends WorkRequest> workRequests) {
        this.workManager = workManager;
        this.workRequests = workRequests;
        // ids and allIds start as separate lists holding the same ids in request order, duplicates
        // kept. Each request and its id must be non-null.
        this.ids = new ArrayList<>(workRequests.size());
        this.allIds = new ArrayList<>();
        for (int i = 0; i < workRequests.size(); i++) {
            String id = workRequests.get(i).getStringId();
            this.ids.add(id);
            this.allIds.add(id);
        }
    }
    public static boolean hasCycle(WorkContinuation workContinuationImpl, final HashSet<String> visitedIds) {
        // Mark the ids of this continuation as visited.
        visitedIds.addAll(workContinuationImpl.ids);
        // Only ids already in visitedIds that also appear among the prerequisites count as a
        // cycle. A true result leaves this continuation's ids in the set.
        HashSet<String> prerequisiteIds = newIdSet(workContinuationImpl);
        // A visited id among the prerequisites means a cycle.
        for (String id2 : visitedIds) {
            if (prerequisiteIds.contains((String)id2)) {
                return true;
            }
        }

        // removeAll also drops ids that were already in visitedIds before this call.
        visitedIds.removeAll(workContinuationImpl.ids);
        return false;
    }

    /**
     * Returns the set of prerequisite ids for a {@link WorkContinuation}; it is always empty.
     *
     * @param workContinuation The target {@link WorkContinuation}.
     * @return An empty {@link HashSet} of prerequisite ids.
     */
    public static HashSet<String> newIdSet(final WorkContinuation workContinuation) {
        // A fresh set is returned on each call, so callers can modify it without affecting one
        // another.
        HashSet<String> identifiers = new HashSet<String>();
        return identifiers;
    }
}
