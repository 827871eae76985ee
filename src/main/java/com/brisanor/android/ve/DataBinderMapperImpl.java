/*
 * Maps layout resource ids and root-view tags to the binding classes for this module's four
 * layouts, and translates variable ids and tag strings in both directions. A layout id is first
 * reduced to a small internal constant through INTERNAL_LAYOUT_ID_LOOKUP. The root view's tag
 * string then picks the concrete binding, so one layout can yield either a portrait or a landscape
 * binding class. The two nested lookup tables are filled in static initializers the first time
 * each nested class is used. collectDependencies reports the base adapters mapper alongside this
 * one.
 */
package com.brisanor.android.ve;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.brisanor.android.ve.databinding.InfoScreenActivityLayoutBindingImpl;
import com.brisanor.android.ve.databinding.InfoScreenItemLayoutBindingImpl;
import com.brisanor.android.ve.databinding.InfoScreenLayoutBindingImpl;
import com.brisanor.android.ve.databinding.ViewerActivityLayoutBindingImpl;
import com.brisanor.android.ve.databinding.ViewerActivityLayoutBindingLandImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_INFOSCREENACTIVITYLAYOUT = 1;

  private static final int LAYOUT_INFOSCREENITEMLAYOUT = 2;

  private static final int LAYOUT_INFOSCREENLAYOUT = 3;

  private static final int LAYOUT_VIEWERACTIVITYLAYOUT = 4;

  /**
   * Keyed by R.layout id. SparseIntArray.get returns 0 for a missing key, which is why the
   * internal constants start at 1 and lookups test for > 0.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(4);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.brisanor.android.ve.R.layout.info_screen_activity_layout, LAYOUT_INFOSCREENACTIVITYLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.brisanor.android.ve.R.layout.info_screen_item_layout, LAYOUT_INFOSCREENITEMLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.brisanor.android.ve.R.layout.info_screen_layout, LAYOUT_INFOSCREENLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.brisanor.android.ve.R.layout.viewer_activity_layout, LAYOUT_VIEWERACTIVITYLAYOUT);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // An unknown layout id yields 0, so the method skips the switch and returns null rather than
    // throwing.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // A known layout must carry a tag on its root view, because the tag selects the variant; a
      // missing tag throws instead of returning null.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_INFOSCREENACTIVITYLAYOUT: {
          if ("layout/info_screen_activity_layout_0".equals(tag)) {
            return new InfoScreenActivityLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for info_screen_activity_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_INFOSCREENITEMLAYOUT: {
          if ("layout/info_screen_item_layout_0".equals(tag)) {
            return new InfoScreenItemLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for info_screen_item_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_INFOSCREENLAYOUT: {
          if ("layout/info_screen_layout_0".equals(tag)) {
            return new InfoScreenLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for info_screen_layout is invalid. Received: " + tag);
        }
        // One layout id covers two resource folders, and the tag string tells them apart: a tag
        // starting with layout-land/ gives the landscape binding class, and layout/ gives the
        // portrait one.
        case  LAYOUT_VIEWERACTIVITYLAYOUT: {
          if ("layout/viewer_activity_layout_0".equals(tag)) {
            return new ViewerActivityLayoutBindingImpl(component, view);
          }
          if ("layout-land/viewer_activity_layout_0".equals(tag)) {
            return new ViewerActivityLayoutBindingLandImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for viewer_activity_layout is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // This is the multi-root form, and a null or empty array gives null. For a known layout it
    // only checks that the first view has a tag, and after that check it returns null for every
    // layout id.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // Reverses getDataBinder's tag check by mapping a tag string to its R.layout id. A null or
    // unknown tag gives 0, and both viewer tags map to the same id.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Returns the variable name for a BR id, or null when the id is not in the table, since
    // SparseArray.get yields null for a missing key.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Names indexed by the ids declared in BR; the two tables have to be kept in step when a
   * variable is added.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(11);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "footerAvailable");
      sKeys.put(2, "galleryAvailable");
      sKeys.put(3, "info");
      sKeys.put(4, "item");
      sKeys.put(5, "itemViewModel");
      sKeys.put(6, "items");
      sKeys.put(7, "registerAvailable");
      sKeys.put(8, "registerButtonText");
      sKeys.put(9, "viewModel");
      sKeys.put(10, "viewer");
    }
  }

  /**
   * Holds five tag strings for four layouts, because viewer_activity_layout has both a portrait
   * tag and a landscape tag.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(5);

    static {
      sKeys.put("layout/info_screen_activity_layout_0", com.brisanor.android.ve.R.layout.info_screen_activity_layout);
      sKeys.put("layout/info_screen_item_layout_0", com.brisanor.android.ve.R.layout.info_screen_item_layout);
      sKeys.put("layout/info_screen_layout_0", com.brisanor.android.ve.R.layout.info_screen_layout);
      sKeys.put("layout/viewer_activity_layout_0", com.brisanor.android.ve.R.layout.viewer_activity_layout);
      sKeys.put("layout-land/viewer_activity_layout_0", com.brisanor.android.ve.R.layout.viewer_activity_layout);
    }
  }
}
