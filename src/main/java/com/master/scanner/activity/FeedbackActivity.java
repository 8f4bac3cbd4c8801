/*
 * Shows the feedback layout and gives its back view an ActionClickListener built with this
 * activity; no other state or logic lives here.
 */
package com.master.scanner.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.tiny.rock.scanner.R;

import app.click.ActionClickListener;

/**
 * The feedback screen opened from Settings and from a rating below five stars; its back control
 * closes it.
 */
public final class FeedbackActivity extends AppCompatActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_feedback);
    findViewById(R.id.back).setOnClickListener(new ActionClickListener(this));
  }
}
