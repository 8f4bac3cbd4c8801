/*
 * A radio button that can tint its button with colours drawn from the current theme. The
 * constructor wraps the context in a theme overlay, applies any explicit buttonTint attribute and
 * records the useMaterialThemeColors attribute. On attach, that flag builds and applies a theme
 * tint list, but only if no tint was set. The list is built lazily and cached in a field.
 */
package app.material.radio;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.widget.CompoundButtonCompat;

import com.google.android.material.color.MaterialColors;
import com.google.android.material.internal.ThemeEnforcement;
import com.google.android.material.resources.MaterialResources;
import com.google.android.material.theme.overlay.MaterialThemeOverlay;

import com.tiny.rock.scanner.R;

public class MaterialRadioButton extends AppCompatRadioButton {
    /**
     * Order matters: enabled and checked, enabled and unchecked, disabled and checked, disabled
     * and unchecked. The colour array is filled by index to match, and ColorStateList picks the
     * first set that matches.
     */
    public static final int[][] enabledCheckedStates = new int[][]{new int[]{android.R.attr.state_enabled, android.R.attr.state_checked}, new int[]{android.R.attr.state_enabled, -android.R.attr.state_checked}, new int[]{-android.R.attr.state_enabled, android.R.attr.state_checked}, new int[]{-android.R.attr.state_enabled, -android.R.attr.state_checked}};
    /**
     * Built on first use and reused afterwards; it is not rebuilt while non-null.
     */
    public ColorStateList materialThemeTintList;
    public boolean materialThemeEnabled;

    public MaterialRadioButton(Context context, AttributeSet attributeSet) {
        super(MaterialThemeOverlay.wrap(context, attributeSet, R.attr.radioButtonStyle, R.style.Widget_MaterialComponents_CompoundButton_RadioButton), attributeSet, R.attr.radioButtonStyle);
        // Re-read from the view so attributes resolve against the overlay-wrapped context rather
        // than the caller's.
        context = getContext();
        TypedArray typedArray = ThemeEnforcement.obtainStyledAttributes(context, attributeSet, R.styleable.MaterialRadioButton, R.attr.radioButtonStyle, R.style.Widget_MaterialComponents_CompoundButton_RadioButton);
        if (typedArray.hasValue(R.styleable.MaterialRadioButton_buttonTint)) {
            CompoundButtonCompat.setButtonTintList(this, MaterialResources.getColorStateList(context, typedArray, R.styleable.MaterialRadioButton_buttonTint));
        }
        materialThemeEnabled = typedArray.getBoolean(R.styleable.MaterialRadioButton_useMaterialThemeColors, false);
        typedArray.recycle();
    }

    private ColorStateList getMaterialThemeColorsTintList() {
        if (materialThemeTintList == null) {
            int colorControlActivated = MaterialColors.getColor(this, R.attr.colorControlActivated);
            int colorOnSurface = MaterialColors.getColor(this, R.attr.colorOnSurface);
            int colorSurface = MaterialColors.getColor(this, R.attr.colorSurface);
            int[][] states = enabledCheckedStates;
            int[] colors = new int[states.length];
            // Checked and enabled gets the activated colour at full alpha over the surface;
            // unchecked gets on-surface at medium alpha; both disabled states share on-surface at
            // disabled alpha.
            colors[0] = MaterialColors.layer(colorSurface, colorControlActivated, MaterialColors.ALPHA_FULL);
            colors[1] = MaterialColors.layer(colorSurface, colorOnSurface, MaterialColors.ALPHA_MEDIUM);
            colors[2] = MaterialColors.layer(colorSurface, colorOnSurface, MaterialColors.ALPHA_DISABLED);
            colors[3] = MaterialColors.layer(colorSurface, colorOnSurface, MaterialColors.ALPHA_DISABLED);
            materialThemeTintList = new ColorStateList(states, colors);
        }
        return materialThemeTintList;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // An explicit button tint from XML or code takes priority, since theme colours are applied
        // only when none is present.
        if (materialThemeEnabled && CompoundButtonCompat.getButtonTintList(this) == null) {
            setUseMaterialThemeColors(true);
        }
    }

    public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
        materialThemeEnabled = useMaterialThemeColors;
        // Passing false sets the tint to null, which also drops any tint applied earlier.
        CompoundButtonCompat.setButtonTintList(this, useMaterialThemeColors ? getMaterialThemeColorsTintList() : null);
    }
}
