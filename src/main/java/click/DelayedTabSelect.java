/*
 * run acts only for kind 1, casting the entry at index 4 of activity.fragments to
 * ScanResultFragment and calling showScanResult; every other kind is a no-op.
 */
package click;

import com.master.scanner.activity.MainActivity2;

import app.qrgen.ScanResultFragment;

/**
 * Posted by MainActivity2 after it selected a tab; kind 1 (a fresh scan) shows the cached scan
 * result on the result tab (fragment 4) once that tab is up.
 */
public final class DelayedTabSelect implements Runnable {
    public final MainActivity2 activity;
    public final int kind;

    public DelayedTabSelect(MainActivity2 activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 1) {
            ((ScanResultFragment) activity.fragments.get(4)).showScanResult();
        }
    }
}
