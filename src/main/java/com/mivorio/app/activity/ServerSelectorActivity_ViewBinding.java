/*
 * Finds the continue button, the URL field and the Active Directory checkbox in the given view and
 * assigns them to the activity's fields, failing if any required view is missing. Clicks on the
 * button reach onContinue through a debouncing listener; unbind releases nothing.
 */
package com.mivorio.app.activity;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivorio.codedev.R;

public class ServerSelectorActivity_ViewBinding implements Unbinder {
  public ServerSelectorActivity_ViewBinding(final ServerSelectorActivity target, View view) {
    View view2;
    view2 = Utils.findRequiredView(view, R.id.button_continue, "field 'btnContinue' and method 'onContinue'");
    target.btnContinue = Utils.castView(view2, R.id.button_continue, "field 'btnContinue'", Button.class);
    view2.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onContinue();
      }
    });
    target.editText = Utils.findRequiredViewAsType(view, R.id.edittext, "field 'editText'", EditText.class);
    target.activeDirectoryCheckBox = Utils.findRequiredViewAsType(view, R.id.checkbox, "field 'activeDirectoryCheckBox'", CheckBox.class);
  }

  public void unbind() {
  }
}
