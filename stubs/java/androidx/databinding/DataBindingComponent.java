// Stand-in for AndroidX data binding's runtime (not served): the component handed to binding mappers.
package androidx.databinding;

public interface DataBindingComponent {
}
