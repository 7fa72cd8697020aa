package app.work;

import androidx.work.impl.model.WorkSpec;

/**
 * An interface to be implemented by classes that schedule work specs.
 */

public interface Scheduler {

    /**
     * Schedule {@link WorkSpec}s.
     *
     * @param workSpecs The {@link WorkSpec}s to schedule
     */
    void schedule(WorkSpec... workSpecs);

    /**
     * Cancel previously scheduled {@link WorkSpec}s with the specified id.
     *
     * @param workSpecId The {@link WorkSpec} id to be cancelled
     */
    void cancel(String workSpecId);

    /**
     * @return {@code true} if this scheduler gets only the limited batch of eligible work specs;
     *         otherwise it gets all eligible work specs.
     */
    boolean isEnabled();
}
