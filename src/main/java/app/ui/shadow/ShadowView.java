/*
 * A plain View whose background applyShadowType sets to a top or bottom shadow drawable.
 */
package app.ui.shadow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.seldetra.smarthome.smarthome.R;

public final class ShadowView extends View {
    private final void setShadow(int drawable) {
        Context context = this.getContext();
        // Context.getDrawable needs API 21 or later and resolves the drawable against the
        // context's theme.
        this.setBackground(context.getDrawable(drawable));
    }

    public final void applyShadowType(int shadowType) {
        // 0 is rejected by throw null, which raises a NullPointerException. Values other than 1 or
        // 2 leave the background unchanged.
        if (shadowType == 0) {
            throw null;
        }
        switch (shadowType) {
            case 1:
                setShadow(R.drawable.shadow_top);
                break;
            case 2:
                setShadow(R.drawable.shadow_bottom);
                break;
        }
    }

    // Bit 4 of defaultMask selects the default style; the attribute set is never passed on.
    public ShadowView(Context context, AttributeSet mAttrs, int mDefStyle, int defaultMask) {
        // For example, a mask of 5 includes the value 4 and so passes defStyle 0, while a mask of
        // 2 passes mDefStyle through unchanged.
        super(context, null, (defaultMask & 4) != 0 ? 0 : mDefStyle);
    }
}
