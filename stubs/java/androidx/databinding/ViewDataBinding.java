// Stand-in for AndroidX data binding's runtime (not served): the base of generated bindings.
package androidx.databinding;

public abstract class ViewDataBinding {
}
