// Stand-in for the mapper that the data binding compiler generates in the final app, which can't run
// here. The library holds no binding layout, so it only hands on to the app's own generated mapper
// (<app package>.DataBinderMapperImpl), which the runtime loads by name when the app has one.
package androidx.databinding;

public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper("fr.lornetro.monlienvisio");
    }
}
