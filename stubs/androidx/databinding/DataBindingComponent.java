// Stand-in for the component interface that the data binding compiler generates in the final app;
// the library's binding adapters are static, so it has no members.
package androidx.databinding;

public interface DataBindingComponent {
}
