package app.work;

import android.os.Build;

import androidx.work.impl.WorkDatabase;

import androidx.work.Configuration;
import androidx.work.Logger;

import java.util.ArrayList;
import java.util.List;

import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.model.WorkSpecDao;

/**
 * Hands eligible {@link WorkSpec}s over to {@link Scheduler}s.
 */

public abstract class SchedulerHelper {

    public static final String TAG = Logger.tagWithPrefix("Schedulers");

    /**
     * Schedules work for eligible {@link WorkSpec}s.
     *
     * @param configuration The {@link Configuration} for the application
     * @param workDatabase The {@link WorkDatabase} instance to get the WorkSpecs from
     * @param schedulers The list of {@link Scheduler}s to delegate to
     */
    public static void scheduleWork(
            Configuration configuration,
            WorkDatabase workDatabase,
            List<Scheduler> schedulers) {

        // A null or empty list returns before the database is touched.
        if (schedulers == null || schedulers.size() == 0) {
            return;
        }

        WorkSpecDao workSpecDao = workDatabase.workSpecDao();
        List<WorkSpec> eligibleWorkSpecs;
        List<WorkSpec> allEligibleWorkSpecs;
        workDatabase.beginTransaction();
        // Both queries and all markWorkSpecScheduled writes run between beginTransaction() and the
        // endTransaction() in finally. setTransactionSuccessful() is reached only if none throws.
        try {
            // The scheduling limit is halved on API 23.
            int minimumRequired =
                    Build.VERSION.SDK_INT == Build.VERSION_CODES.M
                            ? configuration.getMaxSchedulerLimit() / 2
                            : configuration.getMaxSchedulerLimit();
            eligibleWorkSpecs = workSpecDao.getEligibleWorkForScheduling(minimumRequired);
            allEligibleWorkSpecs = workSpecDao.getAllEligibleWorkSpecsForScheduling(Integer.MAX_VALUE);

            if (eligibleWorkSpecs.size() > 0) {
                // One timestamp is shared by every WorkSpec marked in this pass. Only the limited
                // batch is marked; the full list is not.
                long now = System.currentTimeMillis();
                // Mark all the WorkSpecs as scheduled.
                for (WorkSpec workSpec : eligibleWorkSpecs) {
                    workSpecDao.markWorkSpecScheduled(workSpec.id, now);
                }
            }
            workDatabase.setTransactionSuccessful();
        } finally {
            workDatabase.endTransaction();
        }

        // Dispatch happens after endTransaction(). Each scheduler gets exactly one of the two arrays: enabled
        // ones get the limited batch, the rest get every eligible spec.
        if (eligibleWorkSpecs.size() > 0) {
            WorkSpec[] eligibleWorkSpecsArray =
                    new WorkSpec[eligibleWorkSpecs.size()];
            eligibleWorkSpecsArray = eligibleWorkSpecs.toArray(eligibleWorkSpecsArray);
            // Delegate to the underlying schedulers.
            for (Scheduler scheduler : schedulers) {
                if (scheduler.isEnabled()) {
                    scheduler.schedule(eligibleWorkSpecsArray);
                }
            }
        }

        if (allEligibleWorkSpecs.size() > 0) {
            WorkSpec[] allEligibleWorkSpecsArray =
                    new WorkSpec[allEligibleWorkSpecs.size()];
            allEligibleWorkSpecsArray = allEligibleWorkSpecs.toArray(allEligibleWorkSpecsArray);
            // Delegate to the underlying schedulers.
            for (Scheduler scheduler : schedulers) {
                if (!scheduler.isEnabled()) {
                    scheduler.schedule(allEligibleWorkSpecsArray);
                }
            }
        }
    }
}
