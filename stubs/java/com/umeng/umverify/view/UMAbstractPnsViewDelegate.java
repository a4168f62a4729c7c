// Stand-in for the Umeng carrier one-click sign-in SDK: the callback for a registered custom layout.
package com.umeng.umverify.view;

import android.view.View;

public abstract class UMAbstractPnsViewDelegate {

    private View rootView;

    /** Called by the helper with the inflated layout before onViewCreated. */
    public void setRootView(View rootView) {
        this.rootView = rootView;
    }

    /** Looks inside the inflated layout, not the host Activity. */
    public View findViewById(int id) {
        return rootView == null ? null : rootView.findViewById(id);
    }

    public abstract void onViewCreated(View view);
}
