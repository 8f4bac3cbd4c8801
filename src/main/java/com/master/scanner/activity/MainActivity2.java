/*
 * Hosts five fragments in one container behind a bottom navigation bar, and switches between them
 * by hiding the current fragment and showing the chosen one in a single fragment transaction.
 * onCreate builds the fragment list in a fixed order, wires the bar's selection listener, opens
 * tab 0 and preloads an interstitial. showAdAndSelectTab moves to the scan result fragment at
 * index 4, hides the bar, and on every third call shows the interstitial. selectTab keeps
 * currentIndex and currentFragment in step, and currentFragment gets back presses first. onStop
 * and onResume share a flag so that a home_expose analytics event is logged once each time the app
 * returns from the background.
 */
package com.master.scanner.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.master.scanner.ScannerApplication;
import com.tiny.rock.scanner.R;

import java.util.ArrayList;
import java.util.List;

import app.base.BackHandle;
import app.base.BaseFragment;

import click.DelayedTabSelect;
import app.ads.AdHelper;
import app.callbacks.DelegatingCallback;
import androidx.core.os.BundleKt;
import kotlin.Pair;
import interstitial.InterstitialHandle;
import app.log.AppContextHolder;
import app.qrgen.CameraFragment;
import app.qrgen.HistoryContainerFragment;
import app.qrgen.QrGenerateFragment;
import app.qrgen.ScanResultFragment;
import app.qrgen.SettingsFragment;
import kotlin.jvm.internal.Intrinsics;

public final class MainActivity2 extends AppCompatActivity implements BackHandle {
  /**
   * Order is relied on: index 4 must stay the ScanResultFragment because showAdAndSelectTab casts
   * it, and every entry must extend BaseFragment because selectTab casts each one.
   */
  public List<Fragment> fragments;
  public BottomNavigationView bottomNavigationView;
  public BaseFragment currentFragment;
  /**
   * Index of the fragment selectTab last showed. It starts at 0, equal to INITIAL_TAB, so the
   * first selectTab hides fragment 0 and then shows it again in the same transaction.
   */
  public int currentIndex;
  public int adCounter; // counts calls of showAdAndSelectTab; every third one shows the interstitial
  /**
   * Starts true, so the first onResume after creation logs nothing.
   */
  public boolean hotStartPending = true;
  public static final int INITIAL_TAB = 0;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS lets the window paint the status and navigation bars,
    // which the two colour calls need to take effect; both setters exist only from API 21.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.black));
      getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.black));
    }
    setContentView(R.layout.activity_main2);
    View findViewById = findViewById(R.id.bottomNavigationView);
    // This check throws when the view is missing, so the field set next is non-null and the
    // uninitialized-property branches below are not reached.
    Intrinsics.checkNotNullExpressionValue(findViewById, "findViewById(R.id.bottomNavigationView)");
    this.bottomNavigationView = (BottomNavigationView) findViewById;
    this.fragments = new ArrayList<>();

    fragments.add(new CameraFragment());
    fragments.add(new HistoryContainerFragment());
    fragments.add(new QrGenerateFragment());
    fragments.add(new SettingsFragment());
    fragments.add(new ScanResultFragment());

    BottomNavigationView bottomNavigationView = this.bottomNavigationView;
    if (bottomNavigationView != null) {
      bottomNavigationView.setOnNavigationItemSelectedListener(new DelegatingCallback(this));
      BottomNavigationView bottomNavigationView2 = this.bottomNavigationView;
      if (bottomNavigationView2 != null) {
        // Labels always shown
        bottomNavigationView2.setLabelVisibilityMode(BottomNavigationView.LABEL_VISIBILITY_LABELED);
        // Opening tab 0 here sets currentFragment before any back press can arrive.
        selectTab(INITIAL_TAB);
        AdHelper adHelper = AdHelper.instance;
        // Loaded early so that an interstitial can be ready by the third call of
        // showAdAndSelectTab.
        adHelper.loadInterstitial();
        return;
      }
      Intrinsics.throwUninitializedPropertyAccessException("mBottomNavigationView");
      throw null;
    }
    Intrinsics.throwUninitializedPropertyAccessException("mBottomNavigationView");
    throw null;
  }

  @Override
  public void setCurrentFragment(BaseFragment baseFragment) {
    // A null argument throws, so currentFragment is null only before the first selectTab.
    Intrinsics.checkNotNullParameter(baseFragment, "baseFragment");
    currentFragment = baseFragment;
  }

  public final void showAdAndSelectTab() {
    // The cast below relies on index 4 holding the ScanResultFragment; reordering the list in
    // onCreate makes it fail with ClassCastException.
    List<Fragment> list = fragments;
    Intrinsics.checkNotNull(list);
    ((ScanResultFragment) list.get(4)).loadAd();
    adCounter++;
    // Example: calls 3, 6 and 9 try to show the ad, while calls 1 and 2 only count.
    // loadInterstitial runs after each attempt even when no ad was loaded.
    if (adCounter % 3 == 0) {
      AdHelper adHelper = AdHelper.instance;
      InterstitialHandle interstitialAd = AdHelper.interstitialAd;
      if (interstitialAd != null) interstitialAd.show(this);
      adHelper.loadInterstitial();
    }
    selectTab(4);
    setBottomNavVisible(false);
    // Runs a DelayedTabSelect built with this activity and 1 after 300 ms, on the looper of the
    // calling thread, after the switch to tab 4 above.
    new Handler().postDelayed(new DelayedTabSelect(this, 1), 300);
    AdHelper.instance.refreshBanner();
  }

  public final void selectTab(int i) {
    FragmentManager fragmentManager = getSupportFragmentManager();
    FragmentTransaction transaction = fragmentManager.beginTransaction();
    List<Fragment> list = fragments;
    Intrinsics.checkNotNull(list);
    // Throws IndexOutOfBoundsException for i outside 0..4.
    Fragment fragment = list.get(i);
    BaseFragment baseFragment = (BaseFragment) fragment;
    setCurrentFragment(baseFragment);
    List<Fragment> list2 = fragments;
    Intrinsics.checkNotNull(list2);
    // Hides the previously shown fragment by its old index before currentIndex moves on. When i
    // equals currentIndex, the show later in the same transaction leaves that fragment visible.
    transaction.hide(list2.get(currentIndex));
    currentIndex = i;
    if (!baseFragment.isAdded()) {
      // a fragment not yet added is first removed in its own transaction, run at once, then added;
      // a remove still pending beside the add would take the new view out of the container
      FragmentTransaction remove = getSupportFragmentManager().beginTransaction();
      remove.remove(fragment);
      remove.commitNow();
      transaction.add(R.id.frameLayout, fragment, null);
    }
    // commit is asynchronous, so the switch is applied after this method returns, although
    // currentIndex and currentFragment are already updated.
    transaction.show(fragment);
    transaction.commit();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Example: the app goes to the background and onStop clears the flag. On return, this logs
    // home_expose with source hot_start and sets the flag again, so later resumes that don't leave
    // the app log nothing.
    if (!hotStartPending) {
      hotStartPending = true;
      Bundle bundle = BundleKt.bundleOf(new Pair<>("source", "hot_start"));
      FirebaseAnalytics instance = FirebaseAnalytics.getInstance(ScannerApplication.getAppContext());
      instance.logEvent("home_expose", bundle);
    }
  }

  @Override
  public void onBackPressed() {
    BaseFragment baseFragment = currentFragment;
    // While the current fragment's onBackPressed reports the press handled, back presses do nothing at all.
    if (baseFragment == null || !baseFragment.onBackPressed()) {
      // With nothing to pop, back goes to the dispatcher, and otherwise the fragment manager gets
      // the pop.
      int size = getSupportFragmentManager().getBackStackEntryCount();
      if (size == 0) {
        getOnBackPressedDispatcher().onBackPressed();
        return;
      }
      FragmentManager fragmentManager = getSupportFragmentManager();
      fragmentManager.popBackStack();
    }
  }

  @Override
  public void onStop() {
    super.onStop();
    // Clears the flag only when AppContextHolder.isAppVisible returns false.
    if (!AppContextHolder.isAppVisible()) {
      hotStartPending = false;
    }
  }

  /**
   * Uses GONE rather than INVISIBLE, so the hidden bar takes no layout space; showAdAndSelectTab
   * calls this with false.
   */
  public final void setBottomNavVisible(boolean visible) {
    BottomNavigationView bottomNavigationView;
    int visibility;

    if (visible) {
      bottomNavigationView = this.bottomNavigationView;
      if (bottomNavigationView != null) {
        visibility = View.VISIBLE;
      } else {
        Intrinsics.throwUninitializedPropertyAccessException("mBottomNavigationView");
        throw null;
      }
    } else {
      bottomNavigationView = this.bottomNavigationView;
      if (bottomNavigationView != null) {
        visibility = View.GONE;
      } else {
        Intrinsics.throwUninitializedPropertyAccessException("mBottomNavigationView");
        throw null;
      }
    }
    bottomNavigationView.setVisibility(visibility);
  }
}
