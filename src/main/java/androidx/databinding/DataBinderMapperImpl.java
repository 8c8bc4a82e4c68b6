package androidx.databinding;

/**
 * Written by hand where the data-binding compiler would generate it: DataBindingUtil loads this
 * class by name and asks it, and the mappers it merges, for the binding of a layout.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.talnemex.adapters.DataBinderMapperImpl());
        addMapper(new com.talnemex.smartphone.databinding.DataBinderMapperImpl());
    }
}
