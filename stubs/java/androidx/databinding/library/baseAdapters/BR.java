// Stand-in for the Android data binding runtime's base adapters library (not served): its BR
// holds only the "all properties" id.
package androidx.databinding.library.baseAdapters;

public class BR {
    public static final int _all = 0;
}
