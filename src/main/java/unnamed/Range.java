/*
 * Singly linked node holding an integer start, end and following node.
 */
package unnamed;

final class Range {
    public int start;
    public int end;
    public Range next;

    public Range(Shape owner, int start, int end, Range next) {
        this.start = start;
        this.end = end;
        this.next = next;
    }
}
