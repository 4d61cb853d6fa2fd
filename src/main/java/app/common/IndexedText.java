/*
 * Immutable pair of a text and its integer index, both set once in the constructor.
 */
package app.common;

public class IndexedText {
    private String text;
    private int index;

    public IndexedText(int index, String text) {
        this.index = index;
        this.text = text;
    }
    public String getText() {
        return text;
    }

    public int getIndex() {
        return index;
    }
}
