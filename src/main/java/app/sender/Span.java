/*
 * Describes a range by its start and length, from which an end is derived.
 */
package app.sender;

public class Span {
    public int start;
    public int length;

    public Span(int start, int length) {
        this.start = start;
        this.length = length;
    }

    /**
     * Returns a shifted copy and leaves this span unchanged; Span(4,3).offset(10) is Span(14,3).
     */
    public Span offset(int offset) {
        return new Span(this.start + offset, this.length);
    }

    public int getEnd() {
        return this.start + this.length;
    }

    public int getStart() {
        return this.start;
    }

    public int getLength() {
        return this.length;
    }
}
