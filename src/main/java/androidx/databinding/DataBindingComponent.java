package androidx.databinding;

/**
 * Written by hand where the data-binding compiler would generate it: the app declares no
 * binding adapters that need a component, so it has no members.
 */
public interface DataBindingComponent {
}
