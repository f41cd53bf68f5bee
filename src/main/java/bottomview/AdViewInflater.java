package bottomview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velvonor.file.explorer.R;

import bindings.SplashBottomBinding;

/**
 * Fills the splash screen's bottom area with its button bar.
 */
public class AdViewInflater {
    public static SplashBottomBinding inflate(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.splash_bottom_button, parent, false);
        parent.addView(view);
        return SplashBottomBinding.bind(view);
    }
}
