/*
 * Shows one web page in a WebView under a toolbar, with a progress bar for loading and a banner ad
 * below. The URL comes from the intent_key_url extra, with a fixed fallback when that extra is
 * absent. onCreate finds the views and configures the WebView settings. It then attaches
 * PageWebViewClient, which copies page titles into the action bar, and ProgressChromeClient, which
 * drives the progress bar, before loading the URL and requesting the banner. The back key walks
 * the WebView's history before leaving, the toolbar's up arrow finishes the activity, and
 * onDestroy destroys the WebView.
 */
package com.master.scanner.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;


import com.tiny.rock.scanner.R;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.ads.AdHelper;
import kotlin.jvm.internal.Intrinsics;

public final class WebViewActivity extends AppCompatActivity {
  /**
   * Set once in onCreate from a value already checked non-null. The repeated null checks on it in
   * this class re-read that same value, so their throwing branches are not reached after onCreate.
   */
  public WebView webView;
  /**
   * Read by ProgressChromeClient on every progress callback.
   */
  public ProgressBar progressBar;
  public FrameLayout adsContainer;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_web_view);

    View findViewById = findViewById(R.id.toolbar);
    Intrinsics.checkNotNullExpressionValue(findViewById, "findViewById(R.id.toolbar)");
    Toolbar toolbar = (Toolbar) findViewById;
    // Must run before getSupportActionBar, which returns null until a bar is set.
    getDelegate().setSupportActionBar(toolbar);

    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      // The up arrow arrives in onOptionsItemSelected as android.R.id.home, which finishes the
      // activity.
      actionBar.setDisplayHomeAsUpEnabled(true);
    }

    ActionBar actionBar2 = getSupportActionBar();
    if (actionBar2 != null) {
      // Starts blank, and PageWebViewClient later copies page titles in.
      actionBar2.setTitle("");
    }

    View findViewById2 = findViewById(R.id.layout_ads_container);
    Intrinsics.checkNotNullExpressionValue(findViewById2, "findViewById(R.id.layout_ads_container)");
    adsContainer = (FrameLayout) findViewById2;

    String url;
    String stringExtra = getIntent().getStringExtra("intent_key_url");
    // Only a missing extra falls back to the fixed address; any string that is present is loaded
    // as given.
    if (stringExtra == null) {
      url = "https://www.google.com";
    } else {
      url = stringExtra;
    }

    View findViewById3 = findViewById(R.id.webView);
    Intrinsics.checkNotNullExpressionValue(findViewById3, "findViewById(R.id.webView)");
    webView = (WebView) findViewById3;

    View findViewById4 = findViewById(R.id.progress_bar_web);
    Intrinsics.checkNotNullExpressionValue(findViewById4, "findViewById(R.id.progress_bar_web)");
    progressBar = (ProgressBar) findViewById4;
    WebView webView = this.webView;

    if (webView != null) {
      // JavaScript, windows opened by scripts, and DOM storage are all enabled for loaded pages.
      webView.getSettings().setJavaScriptEnabled(true);
      WebView webView2 = this.webView;
      if (webView2 != null) {
        webView2.getSettings().setPluginState(WebSettings.PluginState.ON);
        WebView webView3 = this.webView;
        if (webView3 != null) {
          webView3.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
          WebView webView4 = this.webView;
          if (webView4 != null) {
            webView4.getSettings().setDomStorageEnabled(true);
            WebView webView5 = this.webView;
            if (webView5 != null) {
              WebView webView6 = this.webView;
              if (webView6 != null) {
                webView6.getSettings().setSupportZoom(true);
                WebView webView7 = this.webView;
                if (webView7 != null) {
                  // Wide viewport together with overview mode makes a page use its declared
                  // viewport width and start zoomed out to fit the screen.
                  webView7.getSettings().setUseWideViewPort(true);
                  WebView webView8 = this.webView;
                  if (webView8 != null) {
                    webView8.getSettings().setLoadWithOverviewMode(true);
                    WebView webView9 = this.webView;
                    if (webView9 != null) {
                      webView9.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                      WebView webView10 = this.webView;
                      if (webView10 != null) {
                        webView10.getSettings().setBlockNetworkImage(false);
                        WebView webView11 = this.webView;
                        if (webView11 != null) {
                          // Pinch zoom with on-screen zoom controls stays on, while
                          // setAllowFileAccess(false) stops the view from reading the device file
                          // system through file URLs.
                          webView11.getSettings().setDisplayZoomControls(true);
                          webView11.getSettings().setAllowFileAccess(false);
                          // setMixedContentMode exists from API 21. MIXED_CONTENT_NEVER_ALLOW
                          // blocks http subresources on https pages.
                          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            WebView webView12 = this.webView;
                            if (webView12 != null) {
                              webView12.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
                            } else {
                              Intrinsics.throwUninitializedPropertyAccessException("webView");
                              throw null;
                            }
                          }
                          WebView webView13 = this.webView;
                          if (webView13 != null) {
                            // Both clients are attached before loadUrl, so the first page's
                            // progress and title changes reach them.
                            webView13.setWebChromeClient(new ProgressChromeClient());
                            WebView webView14 = this.webView;
                            if (webView14 != null) {
                              webView14.setWebViewClient(new PageWebViewClient());
                              WebView webView15 = this.webView;
                              if (webView15 != null) {
                                webView15.loadUrl(url);
                                AdHelper adHelper = AdHelper.instance;
                                FrameLayout adsContainer2 = adsContainer;
                                if (adsContainer2 != null) {
                                  WebViewActivity activity = this;
                                  Intrinsics.checkNotNullParameter(activity, "activity");
                                  Intrinsics.checkNotNullParameter(adsContainer2, "parentView");
                                  // AdHelper places the banner into layout_ads_container under the
                                  // given ad unit id.
                                  adHelper.showBanner(activity, adsContainer2, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
                                    return;
                                }
                                Intrinsics.throwUninitializedPropertyAccessException("adsContainer");
                                throw null;
                              }
                              Intrinsics.throwUninitializedPropertyAccessException("webView");
                              throw null;
                            }
                            Intrinsics.throwUninitializedPropertyAccessException("webView");
                            throw null;
                          }
                          Intrinsics.throwUninitializedPropertyAccessException("webView");
                          throw null;
                        }
                        Intrinsics.throwUninitializedPropertyAccessException("webView");
                        throw null;
                      }
                      Intrinsics.throwUninitializedPropertyAccessException("webView");
                      throw null;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("webView");
                    throw null;
                  }
                  Intrinsics.throwUninitializedPropertyAccessException("webView");
                  throw null;
                }
                Intrinsics.throwUninitializedPropertyAccessException("webView");
                throw null;
              }
              Intrinsics.throwUninitializedPropertyAccessException("webView");
              throw null;
            }
            Intrinsics.throwUninitializedPropertyAccessException("webView");
            throw null;
          }
          Intrinsics.throwUninitializedPropertyAccessException("webView");
          throw null;
        }
        Intrinsics.throwUninitializedPropertyAccessException("webView");
        throw null;
      }
      Intrinsics.throwUninitializedPropertyAccessException("webView");
      throw null;
    }
    Intrinsics.throwUninitializedPropertyAccessException("webView");
    throw null;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    WebView webView = this.webView;
    if (webView != null) {
      // Frees the WebView's native resources. The field is not cleared, so the view must not be
      // used after this point.
      webView.destroy();
    } else {
      Intrinsics.throwUninitializedPropertyAccessException("webView");
      throw null;
    }
  }

  /**
   * Reads the outer activity's action bar through WebViewActivity.this.
   */
  public final class PageWebViewClient extends WebViewClient {
    /**
     * Runs before the new URL loads, so the title set here belongs to the page being left. True is
     * returned only for URLs containing the given mailto address, and the WebView then does not
     * load them; every other URL returns false and loads in this same view.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      Intrinsics.checkNotNullParameter(view, "view");
      Intrinsics.checkNotNullParameter(url, "url");

      ActionBar actionBar = WebViewActivity.this.getSupportActionBar();
      if (actionBar != null) {
        actionBar.setTitle(view.getTitle());
      }
      return url.contains("mailto:help@mail.example");
    }

    /**
     * Runs after loading ends, so the action bar ends up with the finished page's title.
     */
    @Override
    public void onPageFinished(WebView view, String url) {
      Intrinsics.checkNotNullParameter(view, "view");
      Intrinsics.checkNotNullParameter(url, "url");

      super.onPageFinished(view, url);

      ActionBar actionBar = WebViewActivity.this.getSupportActionBar();
      if (actionBar != null) {
        actionBar.setTitle(view.getTitle());
      }
    }
  }

  public final class ProgressChromeClient extends WebChromeClient {

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
      try {
        Intrinsics.checkNotNullParameter(view, "view");
        // Example: values 10 and 60 show the bar and set its progress. 100 hides it, and later
        // calls at 100 do nothing because the bar is already GONE. A new load below 100 makes it
        // visible again.
        if (newProgress == 100) {
          ProgressBar progressBar = WebViewActivity.this.progressBar;
          if (progressBar != null) {
            if (progressBar.getVisibility() != View.GONE) {
              // getPackageInfo declares the checked NameNotFoundException, which this override
              // can't declare; the catch below rethrows it unchanged through sneakyThrow.
              String versionName = WebViewActivity.this.getPackageManager().getPackageInfo(WebViewActivity.this.getPackageName(), 0).versionName;
              ProgressBar progressBar2 = WebViewActivity.this.progressBar;
              if (progressBar2 != null) {
                progressBar2.setVisibility(View.GONE);
              } else {
                Intrinsics.throwUninitializedPropertyAccessException("mProgressBar");
                throw null;
              }
            }
          } else {
            Intrinsics.throwUninitializedPropertyAccessException("mProgressBar");
            throw null;
          }
        } else {
          ProgressBar progressBar3 = WebViewActivity.this.progressBar;
          if (progressBar3 != null) {
            progressBar3.setVisibility(View.VISIBLE);
            ProgressBar progressBar4 = WebViewActivity.this.progressBar;
            if (progressBar4 != null) {
              progressBar4.setProgress(newProgress);
            } else {
              Intrinsics.throwUninitializedPropertyAccessException("mProgressBar");
              throw null;
            }
          } else {
            Intrinsics.throwUninitializedPropertyAccessException("mProgressBar");
            throw null;
          }
        }
      } catch (Throwable thrown) {
        // Any Throwable, including a failed null-parameter check above, leaves this method
        // unwrapped. sneakyThrow always throws, so this throw only satisfies the compiler.
        throw sneakyThrow(thrown);
      }
    }

    // Rethrows checked exceptions such as NameNotFoundException without declaring them.
    private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The cast is to an erased type parameter, so it never fails. At the call site T is inferred
      // as RuntimeException, which lets checked exceptions pass without being declared.
      throw (T) thrown;
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    Intrinsics.checkNotNullParameter(item, "item");

    // Every item, including home after finish has been requested, still goes on to super.
    if (item.getItemId() == android.R.id.home) finish();
    return super.onOptionsItemSelected(item);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    Intrinsics.checkNotNullParameter(event, "event");
    // Only the back key is intercepted here; every other key takes the default path.
    if (keyCode != KeyEvent.KEYCODE_BACK) {
      return super.onKeyDown(keyCode, event);
    }
    WebView webView = this.webView;
    if (webView != null) {
      // With history, the WebView goes back a page and returning true consumes the key, so the
      // activity stays open. With no history, the key reaches super at the end for default back
      // handling.
      if (webView.canGoBack()) {
        WebView webView2 = this.webView;
        if (webView2 != null) {
          webView2.goBack();
          return true;
        }
        Intrinsics.throwUninitializedPropertyAccessException("webView");
        throw null;
      }
    } else {
      Intrinsics.throwUninitializedPropertyAccessException("webView");
      throw null;
    }
    return super.onKeyDown(keyCode, event);
  }
}
