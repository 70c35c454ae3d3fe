package com.pelberen.sdk.utils;

import java.util.Comparator;

/**
 * Performs a natural, alphanumeric sort where number substrings are treated as
 * a single unit.
 */
public class AlphanumComparator implements Comparator<String> {

    private Comparator<String> comparator;

    /**
     * Constructor that compares string substrings by case before value.
     */
    public AlphanumComparator() {
        this.comparator = new NaturalComparator();
    }

    /**
     * Constructor that compares string substrings using a custom comparator.
     *
     * @param comparator comparator used for the non-numeric substrings
     */
    public AlphanumComparator(Comparator<String> comparator) {
        this.comparator = comparator;
    }

    /**
     * Length of string is passed in for improved efficiency (only need to
     * calculate it once)
     */
    private String getChunk(String s, int slength, int offset) {
        // Precondition: offset < slength. Returns the longest run of only digits or only
        // non-digits starting at offset, never empty. For example, "ab12c" at offset 2 gives "12".
        StringBuilder ret = new StringBuilder();
        char current = s.charAt(offset);
        ret.append(current);
        offset++;

        if (this.isDigit(current)) {
            while (offset < slength) {
                current = s.charAt(offset);
                if (!this.isDigit(current)) {
                    break;
                }
                ret.append(current);
                offset++;
            }
        } else {
            while (offset < slength) {
                current = s.charAt(offset);
                if (this.isDigit(current)) {
                    break;
                }
                ret.append(current);
                offset++;
            }
        }

        return ret.toString();
    }

    /**
     * Both strings must be non-null. Chunks are compared pairwise until one string runs out.
     */
    @Override
    public int compare(String s1, String s2) {
        int thisMarker = 0;
        int thatMarker = 0;
        int s1Length = s1.length();
        int s2Length = s2.length();

        while (thisMarker < s1Length && thatMarker < s2Length) {
            String thisChunk = this.getChunk(s1, s1Length, thisMarker);
            thisMarker += thisChunk.length();

            String thatChunk = this.getChunk(s2, s2Length, thatMarker);
            thatMarker += thatChunk.length();

            // If both chunks contain numeric characters, sort them numerically
            int result = 0;
            if (this.isDigit(thisChunk.charAt(0)) && this.isDigit(thatChunk.charAt(0))) {
                // Simple chunk comparison by length.
                int thisChunkLength = thisChunk.length();
                // A longer digit run is the larger number, so "9" sorts before "10". Leading zeros
                // count toward length, so "007" sorts after "10".
                result = thisChunkLength - thatChunk.length();
                // If equal, the first different number counts
                if (result == 0) {
                    // Runs of equal length are decided by the first differing digit. For example,
                    // "123" vs "129" gives 3 - 9 = -6.
                    for (int i = 0; i < thisChunkLength; i++) {
                        result = thisChunk.charAt(i) - thatChunk.charAt(i);
                        if (result != 0) {
                            return result;
                        }
                    }
                }
            } else {
                // Text chunks, and a digit chunk paired with a text chunk, go to the configured
                // comparator.
                result = this.comparator.compare(thisChunk, thatChunk);
            }

            if (result != 0)
                return result;
        }

        // When every compared chunk is equal, the shorter string comes first, so "a1" sorts before
        // "a1b".
        return s1Length - s2Length;
    }

    private boolean isDigit(char ch) {
        // Only ASCII '0' to '9' count as digits. Other Unicode digits are treated as text.
        return ch >= 48 && ch <= 57;
    }

    /**
     * Inner, non-static class, so it can only be built through an existing AlphanumComparator
     * instance.
     */
    public class SpaceInsensitiveComparator implements Comparator<String> {

        @Override
        public int compare(String lhs, String rhs) {
            return lhs.trim().compareTo(rhs.trim());
        }
    }

    public class CaseInsensitiveSpaceInsensitiveComparator implements Comparator<String> {

        @Override
        public int compare(String lhs, String rhs) {
            return String.CASE_INSENSITIVE_ORDER.compare(lhs.trim(), rhs.trim());
        }
    }

    /**
     * Orders substrings by their natural, case-sensitive String order.
     */
    public static class NaturalComparator implements Comparator<String> {

        @Override
        public int compare(String s1, String s2) {
            return s1.compareTo(s2);
        }
    }
}
