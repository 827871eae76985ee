package androidx.databinding;

/**
 * App-level mapper that a Gradle data-binding build generates: it hands DataBindingUtil the
 * app's own generated mapper.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.brisanor.android.ve.DataBinderMapperImpl());
  }
}
