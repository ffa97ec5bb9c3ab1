/*
 * Base for fragments that inflate a layout resource id and set the support action bar title, both
 * read from the fragment arguments in onCreate. A mode field tracks the display state: it is reset
 * to FULL_EMPTY on create and on destroy, and on pause it becomes FULL_EMPTY or EMPTY depending on
 * the subclass's mustBeFullEmpty answer. LOADING and DONE are never assigned here, so any move
 * into them is up to subclasses. Two helpers let subclasses empty a child view group and set one
 * visibility on several views at once; both do nothing while the fragment has no view.
 */
package com.briledor.android.library.components.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.briledor.android.library.utils.GeLog;

/**
 * Base fragment inflating its layout and setting the action bar title from its arguments.
 *
 * @deprecated
 * You should not use it anymore.
 */
@Deprecated
public abstract class BaseFragment extends Fragment {

    /**
     * Layout id read in onCreate; if the key is missing, layoutResource stays 0.
     */
    public static final String ARGS_LAYOUT_RESOURCE = "argsLayoutResource";

    /**
     * The value may be an Integer string resource id or a String; any other type is ignored.
     */
    public static final String ARGS_TITLE = "fragmentTitle";

    private int layoutResource;

    protected enum BaseFragmentMode {
        FULL_EMPTY,
        EMPTY,
        LOADING,
        DONE;

        public boolean isEmptyOrFullEmpty() {
            return this == FULL_EMPTY || this == EMPTY;
        }

        public boolean isEmpty() {
            return this == EMPTY;
        }

        public boolean isFullEmpty() {
            return this == FULL_EMPTY;
        }
    }

    protected BaseFragmentMode mode = BaseFragmentMode.FULL_EMPTY;

    /**
     * Asked on each pause to choose whether mode falls back to FULL_EMPTY or EMPTY.
     */
    protected abstract boolean mustBeFullEmpty();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        GeLog.d(getClass().getName(), "onCreate: ", this);
        super.onCreate(savedInstanceState);
        mode = BaseFragmentMode.FULL_EMPTY;

        // Arguments must be set before onCreate runs, because they are read here without a null
        // check.
        layoutResource = getArguments().getInt(ARGS_LAYOUT_RESOURCE, 0);

        setupFragmentTitle();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GeLog.d(getClass().getName(), "onCreateView: ", this);
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(layoutResource, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        GeLog.d(getClass().getName(), "onResume: ", this);
    }

    @Override
    public void onPause() {
        boolean mustBeFullEmpty = mustBeFullEmpty();
        GeLog.d(getClass().getName(), "onPause: ", this, "mustBeFullEmpty=", mustBeFullEmpty);

        if (mustBeFullEmpty) {
            mode = BaseFragmentMode.FULL_EMPTY;
        } else {
            mode = BaseFragmentMode.EMPTY;
        }

        super.onPause();
    }

    @Override
    public void onDestroy() {
        GeLog.d(getClass().getName(), "onDestroy: ", this);
        mode = BaseFragmentMode.FULL_EMPTY;
        super.onDestroy();
    }

    /**
     * Release the specified viewGroup.
     *
     * @param viewGroupId the id of the viewGroup in the current view of the fragment
     */
    protected final void releaseViewGroup(int viewGroupId) {
        if (getView() != null) {
            ViewGroup viewGroup = getView().findViewById(viewGroupId);
            if (viewGroup != null) {
                viewGroup.removeAllViews();
                viewGroup.removeAllViewsInLayout();
            } else {
                GeLog.d(getClass().getName(), "releaseViewGroup: CAN'T RELEASE on ", this);
            }
        } else {
            GeLog.d(getClass().getName(), "releaseViewGroup: CAN'T RELEASE on ", this);
        }
    }

    /**
     * Set the specified visibility on each ids.
     *
     * @param visibility type of visibility (View.VISIBLE, View.GONE...)
     * @param viewIds    list of ids of view in the current view.
     */
    protected final void setVisibilityOfViews(int visibility, int... viewIds) {
        if (getView() != null) {
            View view = null;

            // Every id must resolve in the fragment's view, since the found view is used without a
            // null check; visibility is written only when it differs.
            for (int viewId : viewIds) {
                view = getView().findViewById(viewId);
                if (view.getVisibility() != visibility) {
                    view.setVisibility(visibility);
                }
            }
        }
    }

    /**
     * A String title takes precedence over a resource id. A missing key or an id of 0 or less
     * leaves the action bar title unchanged, and any exception while reading the arguments is
     * swallowed and treated as no title.
     */
    private void setupFragmentTitle() {
        String title = null;
        int titleResId = -1;
        try {
            if (getArguments() != null && getArguments().containsKey(ARGS_TITLE)) {
                Object titleObject = getArguments().get(ARGS_TITLE);
                if (titleObject instanceof Integer) {
                    titleResId = (Integer) titleObject;
                } else if (titleObject instanceof String) {
                    title = (String) titleObject;
                }
            }
        } catch (Exception ex) {
        }

        // Only AppCompat activities that have a support action bar get a title.
        if (getActivity() != null && getActivity() instanceof AppCompatActivity) {
            if (((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
                if (title != null) {
                    ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(title);
                } else if (titleResId > 0) {
                    ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(titleResId);
                }
            }
        }
    }
}
