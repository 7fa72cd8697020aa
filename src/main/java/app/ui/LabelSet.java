/*
 * Immutable pair of a count and an array of labels, with no check tying the two together.
 */
package app.ui;

public final class LabelSet {

    public final int count;

    public final String[] labels;

    public LabelSet(int count, String[] labels) {
        this.count = count;
        this.labels = labels;
    }
}
