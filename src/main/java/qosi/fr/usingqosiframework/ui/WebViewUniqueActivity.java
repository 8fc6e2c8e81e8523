/*
 * Binds the same web view layout as the fragment and fills the URL's placeholders with the app's
 * code string and the current language in upper case. It then loads the page through the
 * fragment's static helper. Back goes through the page history first and closes the screen only
 * when there is no earlier page.
 */
package qosi.fr.usingqosiframework.ui;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import qosi.fr.usingqosiframework.R;
import qosi.fr.usingqosiframework.util.DataUtil;

/**
 * One web page in its own screen: the URL comes in the intent extra "extra_web_url", as for
 * WebViewUniqueFragment. Nothing in the app starts it yet.
 */
public class WebViewUniqueActivity extends AppCompatActivity {

    public static final String EXTRA_WEB_URL = WebViewUniqueFragment.EXTRA_WEB_URL;

    @BindView(R.id.id_webview)
    WebView mWebView;
    @BindView(R.id.id_progressbar)
    ProgressBar mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_unique);
        ButterKnife.bind(this);
        // A missing intent or extra leaves url null; fillPlaceholders passes null through and load
        // then shows the not-loaded message.
        String url = getIntent() != null ? getIntent().getStringExtra(EXTRA_WEB_URL) : null;
        WebViewUniqueFragment.load(mWebView, mProgressBar, WebViewUniqueFragment.fillPlaceholders(url,
                getString(R.string.code), DataUtil.getCurrentLocale(this).getLanguage().toUpperCase()));
    }

    @Override
    public void onBackPressed() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before super.onDestroy so that its resources are released while
        // the activity still exists.
        if (mWebView != null) mWebView.destroy();
        super.onDestroy();
    }
}
