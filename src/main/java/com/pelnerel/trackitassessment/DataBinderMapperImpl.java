/*
 * Maps data-binding layout resource ids and view tags to binding classes for four layouts and
 * their folder variants. getDataBinder turns the layout id into a small local constant, then uses
 * the root view's tag, which names the resource folder variant, to pick one of nine binding
 * classes. getLayoutId maps a tag back to its layout id. The mapper from the data-binding base
 * adapters is also listed so lookups can reach it.
 */
package com.pelnerel.trackitassessment;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

import bindings.ActivitySafteySuggestionBinding;
import bindings.ActivitySafteySuggestionLandBinding;
import bindings.ActivitySafteySuggestionXlargeBinding;
import bindings.FormTagContentBinding;
import bindings.FormTagContentLargePortBinding;
import bindings.FormTagContentNormalPortBinding;
import bindings.FragmentDocCategoriesBinding;
import bindings.FragmentDocCategoriesLandBinding;
import bindings.ItemPictureBinding;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * The local constants start at 1 because SparseIntArray.get returns 0 for a missing key; the
   * checks below treat 0 as "not one of these layouts".
   */
  private static final int LAYOUT_ACTIVITYSAFTEYSUGGESTION = 1;

  private static final int LAYOUT_FORMTAGCONTENT = 2;

  private static final int LAYOUT_FRAGMENTDOCCATEGORIES = 3;

  private static final int LAYOUT_ITEMPICTURE = 4;

  /**
   * Initial capacity of 4, matching the four entries added below.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(4);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_saftey_suggestion, LAYOUT_ACTIVITYSAFTEYSUGGESTION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.form_tag_content, LAYOUT_FORMTAGCONTENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_doc_categories, LAYOUT_FRAGMENTDOCCATEGORIES);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_picture, LAYOUT_ITEMPICTURE);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // For example, R.layout.item_picture maps to 4 and is handled here, while an unknown id maps
    // to 0 and falls through to null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The root view's tag records which resource folder variant was inflated, and that decides
      // the binding class, so a missing tag is an error.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYSAFTEYSUGGESTION: {
          // For example, the tag "layout-xlarge-land/activity_saftey_suggestion_0" selects the
          // Land binding. A tag that matches none of the three variants throws.
          if ("layout/activity_saftey_suggestion_0".equals(tag)) {
            return new ActivitySafteySuggestionBinding(component, view);
          }
          if ("layout-xlarge-land/activity_saftey_suggestion_0".equals(tag)) {
            return new ActivitySafteySuggestionLandBinding(component, view);
          }
          if ("layout-xlarge/activity_saftey_suggestion_0".equals(tag)) {
            return new ActivitySafteySuggestionXlargeBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_saftey_suggestion is invalid. Received: " + tag);
        }
        case  LAYOUT_FORMTAGCONTENT: {
          // The default, normal-port and large-port folders of form_tag_content each have their
          // own binding class.
          if ("layout/form_tag_content_0".equals(tag)) {
            return new FormTagContentBinding(component, view);
          }
          if ("layout-normal-port/form_tag_content_0".equals(tag)) {
            return new FormTagContentNormalPortBinding(component, view);
          }
          if ("layout-large-port/form_tag_content_0".equals(tag)) {
            return new FormTagContentLargePortBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for form_tag_content is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTDOCCATEGORIES: {
          if ("layout/fragment_doc_categories_0".equals(tag)) {
            return new FragmentDocCategoriesBinding(component, view);
          }
          if ("layout-normal-land/fragment_doc_categories_0".equals(tag)) {
            return new FragmentDocCategoriesLandBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_doc_categories is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMPICTURE: {
          if ("layout/item_picture_0".equals(tag)) {
            return new ItemPictureBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_picture is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // An empty or null array gives null. For a known layout only the first view's tag is checked,
    // and null is then returned for every layout here.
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
    // A null tag gives 0. Every folder variant collapses to its base layout id; for example,
    // "layout-normal-land/fragment_doc_categories_0" gives R.layout.fragment_doc_categories, and
    // an unknown tag gives 0.
    if (tag == null) {
      return 0;
    }
    switch (tag) {
      case "layout/activity_saftey_suggestion_0":
      case "layout-xlarge-land/activity_saftey_suggestion_0":
      case "layout-xlarge/activity_saftey_suggestion_0":
        return R.layout.activity_saftey_suggestion;
      case "layout/form_tag_content_0":
      case "layout-normal-port/form_tag_content_0":
      case "layout-large-port/form_tag_content_0":
        return R.layout.form_tag_content;
      case "layout/fragment_doc_categories_0":
      case "layout-normal-land/fragment_doc_categories_0":
        return R.layout.fragment_doc_categories;
      case "layout/item_picture_0":
        return R.layout.item_picture;
      default:
        return 0;
    }
  }

  @Override
  public String convertBrIdToString(int localId) {
    return null;
  }
}
