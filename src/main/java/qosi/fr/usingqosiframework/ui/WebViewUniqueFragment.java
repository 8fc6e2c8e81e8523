package qosi.fr.usingqosiframework.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import qosi.fr.usingqosiframework.R;
import qosi.fr.usingqosiframework.util.DataUtil;

/**
 * One web page (argument "extra_web_url") with a progress indicator while it loads. Used by the
 * barometer tabs of the home screen and the about tabs.
 */
public class WebViewUniqueFragment extends Fragment {

    public static final String EXTRA_WEB_URL = "extra_web_url";

    @BindView(R.id.id_webview)
    WebView mWebView;
    @BindView(R.id.id_progressbar)
    ProgressBar mProgressBar;

    private Unbinder unbinder;

    public WebViewUniqueFragment() {
        // Required empty public constructor (FragmentTabHost builds it by class)
    }

    public static WebViewUniqueFragment newInstance(String url) {
        WebViewUniqueFragment fragment = new WebViewUniqueFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_WEB_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.webview_unique, container, false);
        unbinder = ButterKnife.bind(this, view);
        String url = getArguments() != null ? getArguments().getString(EXTRA_WEB_URL) : null;
        load(mWebView, mProgressBar, fillPlaceholders(url, getString(R.string.code),
                DataUtil.getCurrentLocale(getContext()).getLanguage().toUpperCase()));
        return view;
    }

    @Override
    public void onDestroyView() {
        if (mWebView != null) mWebView.destroy();
        if (unbinder != null) unbinder.unbind();
        unbinder = null;
        super.onDestroyView();
    }

    /**
     * The barometer tab passes its URLs with their two %s still in them (settings/theme, then
     * language); they are filled here in that order. Other URLs are left as they are.
     */
    static String fillPlaceholders(String url, String code, String language) {
        if (url == null || !url.contains("%s")) return url;
        String[] values = {code, language};
        StringBuilder out = new StringBuilder();
        int from = 0;
        int next;
        int i = 0;
        while ((next = url.indexOf("%s", from)) >= 0) {
            out.append(url, from, next).append(i < values.length ? values[i] : "");
            i++;
            from = next + 2;
        }
        return out.append(url.substring(from)).toString();
    }

    /**
     * Loads url in webView, showing progressBar until the page is finished; without a URL the
     * "not loaded" message is shown instead.
     */
    static void load(WebView webView, final ProgressBar progressBar, String url) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }
        });
        if (url == null || url.isEmpty()) {
            progressBar.setVisibility(View.GONE);
            String message = webView.getContext().getString(R.string.webview_error_msg_view_not_loaded);
            webView.loadDataWithBaseURL(null, "<p>" + message + "</p>", "text/html", "utf-8", null);
        } else {
            progressBar.setVisibility(View.VISIBLE);
            webView.loadUrl(url);
        }
    }
}
