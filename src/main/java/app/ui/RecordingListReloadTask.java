package app.ui;

/**
 * Kind 9 reloads RecorderFragment's list after RenameFileTask renamed a recording through
 * MediaStore.
 */
public final class RecordingListReloadTask implements Runnable {
    public final int kind;
    public final Object task;

    public RecordingListReloadTask(int kind, Object task) {
        this.kind = kind;
        this.task = task;
    }

    @Override
    public final void run() {
        // task must be a RenameFileTask; 101 reloads and re-enables the list. Other kinds do
        // nothing.
        if (kind == 9) {
            ((RenameFileTask) task).renameListener.fragment.handler.sendEmptyMessage(101);
        }
    }
}
