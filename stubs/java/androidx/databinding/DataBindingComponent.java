// Stand-in for the Android data binding runtime (not served): the component that the build
// generates to hand instance binding adapters to the bindings. This app's adapters are all
// static, so it has no members.
package androidx.databinding;

public interface DataBindingComponent {
}
