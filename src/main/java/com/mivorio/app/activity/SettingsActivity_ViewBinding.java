/*
 * Assigns the required server list view to the activity and routes clicks on the floating button
 * to onFabClicked through a debouncing listener. It fails if either view is missing from the
 * layout, and unbind does nothing.
 */
package com.mivorio.app.activity;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivorio.codedev.R;

public class SettingsActivity_ViewBinding implements Unbinder {
  public SettingsActivity_ViewBinding(final SettingsActivity target, View view) {
    View view2;
    target.recyclerView = Utils.findRequiredViewAsType(view, R.id.activity_settings_rv, "field 'recyclerView'", RecyclerView.class);
    view2 = Utils.findRequiredView(view, R.id.fab, "method 'onFabClicked'");
    view2.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFabClicked();
      }
    });
  }

  public void unbind() {
  }
}
