// Stand-in for the data-binding runtime's DataBindingUtil (androidx.databinding:databinding-runtime,
// which the registries here don't serve), written for this project from its callers: inflates a
// layout and binds it with the binding class that the data-binding generator names after it.
package androidx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.InvocationTargetException;
import java.util.Locale;

public class DataBindingUtil {

    private DataBindingUtil() {
    }

    /**
     * Inflates the layout and binds its root view (the layout's own root, also when it is attached
     * to the parent).
     */
    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(layoutId, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root, layoutId);
    }

    /**
     * The generator's binding of the layout: {@code <package>.databinding.<Layout>Binding}, the
     * layout's name in camel case (fragment_doc_categories: FragmentDocCategoriesBinding), made by
     * its static bind(View).
     */
    @SuppressWarnings("unchecked")
    static <T extends ViewDataBinding> T bind(View root, int layoutId) {
        StringBuilder name = new StringBuilder(root.getContext().getPackageName()).append(".databinding.");
        for (String part : root.getResources().getResourceEntryName(layoutId).split("_")) {
            name.append(part.substring(0, 1).toUpperCase(Locale.ROOT)).append(part.substring(1));
        }
        try {
            return (T) Class.forName(name.append("Binding").toString()).getMethod("bind", View.class).invoke(null, root);
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException e) {
            throw new IllegalArgumentException("no binding for layout " + root.getResources().getResourceEntryName(layoutId), e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e.getCause());
        }
    }
}
