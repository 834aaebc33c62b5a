/*
 * Connects ResultActivity's annotated view fields to the views in its inflated layout and clears
 * them again. bind looks up each id in the source and casts it into the matching field, and unbind
 * resets those same five fields to null.
 */
package nohi.password.wifi.gen.ui;

import android.view.View;

import butterknife.ButterKnife;

import nohi.password.wifi.gen.R;

public class ResultActivity$$ViewBinder<T extends nohi.password.wifi.gen.ui.ResultActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view is required, so a layout missing any of these ids fails here instead of leaving a
   * null field for onCreate to use.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.button_select_security, "field 'button'");
    target.button = finder.castView(view, R.id.button_select_security, "field 'button'");
    view = finder.findRequiredView(source, R.id.txt_ssid, "field 'textSsid'");
    target.textSsid = finder.castView(view, R.id.txt_ssid, "field 'textSsid'");
    view = finder.findRequiredView(source, R.id.text_password, "field 'textPassword'");
    target.textPassword = finder.castView(view, R.id.text_password, "field 'textPassword'");
    view = finder.findRequiredView(source, R.id.check_show_password, "field 'checkBox'");
    target.checkBox = finder.castView(view, R.id.check_show_password, "field 'checkBox'");
  }

  /**
   * Dropping the references lets the views be released once the activity no longer needs them.
   */
  @Override public void unbind(T target) {
    target.toolbar = null;
    target.button = null;
    target.textSsid = null;
    target.textPassword = null;
    target.checkBox = null;
  }
}
