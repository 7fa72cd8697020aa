package app.text;

import java.util.Iterator;

import format.TextFormatter;
import sequence.TextIterable;

/**
 * Exposes a range of text with the formatter that applies to it; each iteration starts a fresh
 * SpanIterator over this span.
 */
public final class CharSpan implements TextIterable {
    public final CharSequence text;
    public final int start;
    public final int end;
    public final TextFormatter formatter;

    public CharSpan(String text, int start, int end, SpanFormatter formatter) {
        this.text = text;
        this.start = start;
        this.end = end;
        this.formatter = formatter;
    }

    @Override
    public final Iterator iterator() {
        return new SpanIterator(this);
    }
}
