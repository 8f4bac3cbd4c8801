/*
 * Keeps link navigation inside the same WebView: the requested URL is loaded with loadUrl, and
 * returning true stops the WebView from handling it itself.
 */
package com.master.scanner.activity;

import android.os.Build;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class PolicyWebViewClient extends WebViewClient {

  @Override
  public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
    // When request or view is null, nothing loads but true is still returned, so that navigation
    // is dropped.
    if (request != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && view != null) view.loadUrl(request.getUrl().toString());
    return true;
  }
}
