/*
 * Shows a fixed policy page in a WebView, with a back text view whose clicks go to a
 * DispatchClickListener built with this activity.
 */
package com.master.scanner.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.tiny.rock.scanner.R;

import androidx.appcompat.app.AppCompatActivity;

import app.click.DispatchClickListener;

public final class PrivacyPolicyActivity extends AppCompatActivity {
  public static final int INITIAL_VALUE = 0;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_privacy_policy);

    TextView textView = (TextView) findViewById(R.id.back);
    textView.setOnClickListener(new DispatchClickListener(this));

    WebView webView = (WebView) findViewById(R.id.web_view);
    // Followed links load inside this same view through PolicyWebViewClient.
    webView.setWebViewClient(new PolicyWebViewClient());
    webView.loadUrl("https://policy.example/qr-policy.html");
  }
}
