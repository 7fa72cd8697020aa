package androidx.activity;

import app.ui.RenameFileTask;

/**
 * An app task despite its package: kind 9 reloads RecorderFragment's list after RenameFileTask
 * renamed a recording through MediaStore.
 */
public final class b_2 implements Runnable {
    public final int kind;
    public final Object task;

    public b_2(int kind, Object task) {
        this.kind = kind;
        this.task = task;
    }

    @Override
    public final void run() {
        if (kind == 9) {
            ((RenameFileTask) task).renameListener.fragment.handler.sendEmptyMessage(101);
        }
    }
}
