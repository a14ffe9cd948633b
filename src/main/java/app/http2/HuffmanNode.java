/*
 * Tree node: the no-argument form has 256 empty child slots, while the other form is a leaf
 * holding a symbol and a bit length of 1 to 8.
 */
package app.http2;

public final class HuffmanNode {
    public final HuffmanNode[] children;
    public final int symbol;
    public final int bitLength;

    public HuffmanNode() {
        this.children = new HuffmanNode[256];
        this.symbol = 0;
        this.bitLength = 0;
    }

    public HuffmanNode(int symbol, int bits) {
        this.children = null;
        this.symbol = symbol;
        // For example, 13 gives 5, and 16 gives 0, which maps to 8.
        int remainder = bits & 7;
        this.bitLength = remainder == 0 ? 8 : remainder;
    }
}
