/*
 * Binds the fragment's web view and progress bar from the fragment's inflated view, both required,
 * and nulls them on unbind(). Only the constructor that takes a source view is available. unbind()
 * may run once.
 */
package qosi.fr.usingqosiframework.ui;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import qosi.fr.usingqosiframework.R;

public class WebViewUniqueFragment_ViewBinding implements Unbinder {
  private WebViewUniqueFragment target;

  public WebViewUniqueFragment_ViewBinding(WebViewUniqueFragment target, View source) {
    this.target = target;

    target.mWebView = Utils.findRequiredViewAsType(source, R.id.id_webview, "field 'mWebView'", WebView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.id_progressbar, "field 'mProgressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    WebViewUniqueFragment target = this.target;
    // A repeated unbind finds no target and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWebView = null;
    target.mProgressBar = null;
  }
}
