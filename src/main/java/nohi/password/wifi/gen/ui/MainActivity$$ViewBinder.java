/*
 * Connects MainActivity's four view fields to the views with matching ids in its layout, and
 * clears them again in unbind. bind must run after the layout is set, which MainActivity does
 * through ButterKnife.bind. findRequiredView fails when an id is missing, and the quoted field
 * name is put into that error message.
 */
package nohi.password.wifi.gen.ui;

import android.view.View;

import butterknife.ButterKnife;

import nohi.password.wifi.gen.R;

public class MainActivity$$ViewBinder<T extends MainActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.button_location, "field 'locationButton'");
    target.locationButton = finder.castView(view, R.id.button_location, "field 'locationButton'");
    view = finder.findRequiredView(source, R.id.text_no_location_on, "field 'textNoLocation'");
    target.textNoLocation = finder.castView(view, R.id.text_no_location_on, "field 'textNoLocation'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.rv, "field 'listView'");
    target.listView = finder.castView(view, R.id.rv, "field 'listView'");
  }

  @Override public void unbind(T target) {
    target.locationButton = null;
    target.textNoLocation = null;
    target.toolbar = null;
    target.listView = null;
  }
}
