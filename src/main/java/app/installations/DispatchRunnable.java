/*
 * A single Runnable class stands in for four different callbacks, picked by the constructor
 * overload used. Each constructor fixes an int kind and a target object, and run switches on kind
 * to cast the target back and call into it. Kind 0 starts an unforced installation registration.
 * Kind 1 fills the result screen of the main activity from values held in AppCache. Kind 2
 * refreshes a camera zoom seek bar, and kind 3 closes a spinner's drop-down.
 */
package app.installations;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import kotlin.jvm.internal.Intrinsics;
import app.log.AppCache;
import app.qrgen.CameraFragment;
import app.qrgen.ScanResultFragment;

import com.master.scanner.activity.MainActivity2;
import com.master.scanner.view.NiceSpinner;
import com.tiny.rock.scanner.R;

import java.util.List;

public final class DispatchRunnable implements Runnable {
    /**
     * Set only by the constructors, to 0, 1, 2 or 3; run treats any value outside 0 to 2 like 3.
     */
    public final int kind;
    /**
     * Holds the object whose type matches kind, so each cast in run succeeds as long as the
     * constructors stay paired with the switch cases.
     */
    public final Object target;

    public DispatchRunnable(Installations installations) {
        this.kind = 0;
        this.target = installations;
    }

    public DispatchRunnable(app.qrgen.CameraFragment cameraFragment) {
        this.kind = 2;
        this.target = cameraFragment;
    }

    /**
     * The kind numbers do not follow the constructor order: MainActivity2 is kind 1, while
     * CameraFragment is kind 2.
     */
    public DispatchRunnable(MainActivity2 mainActivity2) {
        this.kind = 1;
        this.target = mainActivity2;
    }

    public DispatchRunnable(NiceSpinner niceSpinner) {
        this.kind = 3;
        this.target = niceSpinner;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                ((Installations) this.target).runRegistration(false);
                return;
            case 1:
                MainActivity2 mainActivity2 = (MainActivity2) this.target;
                int initialTab = MainActivity2.INITIAL_TAB;
                Intrinsics.checkNotNullParameter(mainActivity2, "this$0");
                List<Fragment> fragments = mainActivity2.fragments;
                Intrinsics.checkNotNull(fragments);
                // Relies on the activity's fragment list holding a ScanResultFragment at index 4;
                // a shorter list or another type there throws.
                ScanResultFragment scanResultFragment = (ScanResultFragment) fragments.get(4);
                scanResultFragment.mFromScan = false;
                // A row has no picture of its own: the last fresh scan's picture is hidden.
                scanResultFragment.mScanImage.setVisibility(android.view.View.GONE);
                // The mark button is first cleared, then set again below from the cached
                // markStatus, so a row without a cached status ends up unselected.
                RadioButton radioButton = scanResultFragment.mMark;
                if (radioButton == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mMark");
                    throw null;
                }
                radioButton.setSelected(false);

                // Every value comes from AppCache under fixed keys; markStatus defaults to FALSE
                // and the others to null when absent.
                String codeText = AppCache.getInstance().get("generate_qr_code_info_text", null);
                String type = AppCache.getInstance().get("generate_qr_code_type", null);
                Integer historyId = AppCache.getInstance().get("history_id", null);
                Integer markId = AppCache.getInstance().get("mark_id", null);
                Boolean markStatus = AppCache.getInstance().get("mark_status", Boolean.FALSE);
                scanResultFragment.mResultHandler = AppCache.getInstance().get("result_handler", null);
                // A missing cached type throws here, before any header view is touched.
                Intrinsics.checkNotNullExpressionValue(type, "type");
                scanResultFragment.mResultType = type;
                RadioButton markButton = scanResultFragment.mMark;
                if (markButton == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mMark");
                    throw null;
                }
                Intrinsics.checkNotNullExpressionValue(markStatus, "markStatus");
                markButton.setSelected(markStatus.booleanValue());
                // historyId is unboxed, so a missing cached id throws NullPointerException; the
                // int is widened to the long scan id.
                scanResultFragment.mScanId = (long) historyId.intValue();
                scanResultFragment.mMarkId = markId;

                // The icon, title and function buttons are all derived from the same type string
                // that also selects the barcode format below.
                Drawable tabIcon = scanResultFragment.getTabIcon(type);
                String tabTitle = scanResultFragment.getTabTitle(type);
                scanResultFragment.updateFunctionButton(type);
                TextView titleIcon = scanResultFragment.mTextTitleIcon;
                if (titleIcon == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mTextTitleIcon");
                    throw null;
                }
                titleIcon.setBackground(tabIcon);
                TextView titleContent = scanResultFragment.mTextTitleContent;
                if (titleContent == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mTextTitleContent");
                    throw null;
                }
                titleContent.setText(tabTitle);
                TextView scanInfo = scanResultFragment.mScanInfo;
                if (scanInfo == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mScanInfo");
                    throw null;
                }
                scanInfo.setText(codeText);

                // A null codeText has already been passed to setText above, and only fails at this
                // check.
                Intrinsics.checkNotNullExpressionValue(codeText, "codeText");
                Bitmap barcodeBitmap = scanResultFragment.createBarcodeBitmap(type, codeText);
                // A null bitmap means generation failed: the user gets a toast and the image is
                // cleared, so no earlier code stays on screen.
                if (barcodeBitmap != null) {
                    ImageView qrImage = scanResultFragment.mQRImage;
                    if (qrImage != null) {
                        qrImage.setImageBitmap(barcodeBitmap);
                        return;
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("mQRImage");
                        throw null;
                    }
                }
                Toast.makeText(scanResultFragment.requireContext(), R.string.failed_to_generate_code, Toast.LENGTH_SHORT).show();
                ImageView emptyQrImage = scanResultFragment.mQRImage;
                if (emptyQrImage != null) {
                    emptyQrImage.setImageBitmap((Bitmap) null);
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("mQRImage");
                    throw null;
                }
            case 2:
                app.qrgen.CameraFragment cameraFragment = (app.qrgen.CameraFragment) this.target;
                app.qrgen.CameraFragment instance = CameraFragment.instance;
                Intrinsics.checkNotNullParameter(cameraFragment, "this$0");
                cameraFragment.updateZoomSeekBar();
                return;
            // Handles kind 3, and also any unexpected kind, by casting the target to NiceSpinner.
            default:
                ((NiceSpinner) this.target).dismissDropDown();
                return;
        }
    }
}
