/*
 * Binds the web view and progress bar of the web view activity, both as required lookups, and
 * nulls them on unbind(). The one-argument constructor searches the activity's whole window.
 * unbind() throws if called twice.
 */
package qosi.fr.usingqosiframework.ui;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import qosi.fr.usingqosiframework.R;

public class WebViewUniqueActivity_ViewBinding implements Unbinder {
  private WebViewUniqueActivity target;

  public WebViewUniqueActivity_ViewBinding(WebViewUniqueActivity target) {
    // Needs the activity's content view to be set already, or both required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  public WebViewUniqueActivity_ViewBinding(WebViewUniqueActivity target, View source) {
    this.target = target;

    target.mWebView = Utils.findRequiredViewAsType(source, R.id.id_webview, "field 'mWebView'", WebView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.id_progressbar, "field 'mProgressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    WebViewUniqueActivity target = this.target;
    // Prevents a second unbind after the target reference has been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWebView = null;
    target.mProgressBar = null;
  }
}
