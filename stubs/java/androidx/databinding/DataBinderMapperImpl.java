// Stand-in for the Android data binding runtime (not served): the class that the data binding
// build generates in this package for the app, merging the app's own mapper (and through its
// dependencies the base adapters' mapper).
package androidx.databinding;

public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.vellerex.italk.DataBinderMapperImpl());
    }
}
