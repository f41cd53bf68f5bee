/*
 * Builds and launches the androidx biometric prompt with the captured title and description once
 * the host's lifecycle delivers the c callback. c first picks the authenticator mask from
 * SdkSupport.modernAuthenticatorsSupported. It then checks the title, the mask and the
 * negative-text rules, throwing IllegalArgumentException on failure, and packs them into prompt
 * info. Next it finds or adds a BiometricFragment, stores the prompt info and derived values on
 * that fragment's c model, and takes one of three launch branches. Results go to a
 * BiometricAuthCallback built around the same host.
 */
package com.velvonor.file.explorer.security;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.biometric.BiometricFragment;
import androidx.biometric.n_2;
import androidx.biometric.s_2;
import androidx.biometric.t_2;
import androidx.biometric.x_2;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.google.android.gms.internal.play_billing.e0_2;
import com.velvonor.file.explorer.R;

import compat.SdkSupport;

/**
 * Only c does any work; the other lifecycle callbacks are empty.
 */
class SecurityHelper$BiometricPromptAuthenticatorImpl$SecurityHelperFragment$1 implements DefaultLifecycleObserver {
    public final /* synthetic */ BiometricPromptHost activity;
    public final /* synthetic */ String title;
    public final /* synthetic */ String description;

    public SecurityHelper$BiometricPromptAuthenticatorImpl$SecurityHelperFragment$1(BiometricPromptHost activity, String title, String description) {
        this.activity = activity;
        this.title = title;
        this.description = description;
    }

    /**
     * Invalid input throws, while a missing fragment manager, a late call or a missing activity
     * only logs and returns, so callers must supply a non-empty title.
     */
    public void c(LifecycleOwner owner) {
        final BiometricPromptHost activity = this.activity;
        activity.getLifecycle().b(this);
        final t_2 biometricPrompt = new t_2(activity, new BiometricAuthCallback(activity));
        final boolean overrideDeviceDefaultDeviceCredentialEnable = SdkSupport.modernAuthenticatorsSupported;
        int allowedAuthenticators;
        // With modern authenticators the mask is 0x8000 | 0xF = 32783, which the name table below
        // labels BIOMETRIC_STRONG | DEVICE_CREDENTIAL; otherwise the mask stays 0 and the fallback
        // further down decides.
        if (overrideDeviceDefaultDeviceCredentialEnable) {
            allowedAuthenticators = (0x8000 | 0xF);
        }
        else {
            allowedAuthenticators = 0;
        }
        final boolean negativeButtonTextSet = !overrideDeviceDefaultDeviceCredentialEnable;
        final String title = this.title;
        if (TextUtils.isEmpty(title)) {
            throw new IllegalArgumentException("Title must be set and non-empty.");
        }
        if (!e0_2.S(allowedAuthenticators)) {
            final int sdkInt = Build.VERSION.SDK_INT;
            // Turns known mask values into readable names for the error message and falls back to
            // the decimal number, e.g. 32783 becomes BIOMETRIC_STRONG | DEVICE_CREDENTIAL.
            final String authenticatorsName = (allowedAuthenticators != 15) ? ((allowedAuthenticators != 255) ? ((allowedAuthenticators != 32768) ? ((allowedAuthenticators != 32783) ? ((allowedAuthenticators != 33023) ? String.valueOf(allowedAuthenticators) : "BIOMETRIC_WEAK | DEVICE_CREDENTIAL") : "BIOMETRIC_STRONG | DEVICE_CREDENTIAL") : "DEVICE_CREDENTIAL") : "BIOMETRIC_WEAK") : "BIOMETRIC_STRONG";
            final StringBuilder sb = new StringBuilder();
            sb.append("Authenticator combination is unsupported on API ");
            sb.append(sdkInt);
            sb.append(": ");
            sb.append(authenticatorsName);
            throw new IllegalArgumentException(sb.toString());
        }
        int credentialAllowed;
        // A zero mask only occurs when negativeButtonTextSet is true, so here credentialAllowed is
        // always 1 and no negative text is demanded.
        if (allowedAuthenticators == 0) {
            credentialAllowed = (negativeButtonTextSet ? 1 : 0);
        }
        else {
            credentialAllowed = (e0_2.P(allowedAuthenticators) ? 1 : 0);
        }
        final String negativeButtonText = null;
        // With negativeButtonText null, the call only gets past these checks when
        // credentialAllowed is 1.
        if (TextUtils.isEmpty(negativeButtonText) && credentialAllowed == 0) {
            throw new IllegalArgumentException("Negative text must be set and non-empty.");
        }
        if (!TextUtils.isEmpty(negativeButtonText) && credentialAllowed != 0) {
            throw new IllegalArgumentException("Negative text must not be set if device credential authentication is allowed.");
        }
        final s_2 promptInfo = new s_2(title, this.description, negativeButtonTextSet, allowedAuthenticators);
        final FragmentManager fragment = (FragmentManager) biometricPrompt.a;
        if (fragment == null) {
            Log.e("BiometricPromptCompat", "Unable to start authentication. Client fragment manager was null.");
            return;
        }
        if (fragment.F()) {
            Log.e("BiometricPromptCompat", "Unable to start authentication. Called after onSaveInstanceState().");
            return;
        }
        final FragmentManager supportFragmentManager = (FragmentManager) biometricPrompt.a;
        BiometricFragment biometricFragment;
        // A fragment stored under the BiometricFragment tag is reused. Only when none is found is
        // a new one created and given to a transaction with that tag, so repeated launches share
        // one instance.
        if ((biometricFragment = (BiometricFragment) supportFragmentManager.x("androidx.biometric.BiometricFragment")) == null) {
            biometricFragment = new BiometricFragment();
            final androidx.fragment.app.a_2 transaction = new androidx.fragment.app.a_2(supportFragmentManager);
            transaction.h(0, biometricFragment, "androidx.biometric.BiometricFragment", 1);
            transaction.e(true);
            supportFragmentManager.t(true);
            supportFragmentManager.y();
        }
        final FragmentActivity hostActivity = biometricFragment.getActivity();
        if (hostActivity == null) {
            Log.e("BiometricFragment", "Not launching prompt. Client activity was null.");
            return;
        }
        final x_2 viewModel = biometricFragment.c;
        viewModel.g = promptInfo;
        int effectiveAuthenticators;
        // A zero mask falls back to 0x8000 | 0xFF = 33023, named BIOMETRIC_WEAK |
        // DEVICE_CREDENTIAL above, when negativeButtonTextSet is true, or to 255, named
        // BIOMETRIC_WEAK, otherwise. A nonzero mask such as 32783 is kept.
        if ((effectiveAuthenticators = allowedAuthenticators) == 0) {
            if (negativeButtonTextSet) {
                effectiveAuthenticators = (0x8000 | 0xFF);
            }
            else {
                effectiveAuthenticators = 255;
            }
        }
        if (Build.VERSION.SDK_INT >= 23 && Build.VERSION.SDK_INT < 30 && effectiveAuthenticators == 15) {
            viewModel.h = ed.b_2.e();
        }
        else {
            viewModel.h = null;
        }
        String passwordText;
        if (biometricFragment.q()) {
            passwordText = biometricFragment.getString(R.string.confirm_device_credential_password);
        }
        else {
            passwordText = null;
        }
        biometricFragment.c.l = passwordText;
        // There are three launch paths. When q() holds and the check on 255 returns nonzero, the
        // model's o flag is set and s() runs. When the model's q flag is set, n_2 is posted after
        // 600 ms. Otherwise x() runs at once.
        if (biometricFragment.q() && new xg.a_2(new t_2(hostActivity)).e(255) != 0) {
            biometricFragment.c.o = true;
            biometricFragment.s();
        }
        else if (biometricFragment.c.q) {
            biometricFragment.b.postDelayed(new n_2(biometricFragment), 600L);
        }
        else {
            biometricFragment.x();
        }
    }

    public void e(LifecycleOwner owner) {
    }

    public void k(LifecycleOwner owner) {
    }

    public void onDestroy(LifecycleOwner owner) {
    }

    public void onStart(LifecycleOwner owner) {
    }

    public void onStop(LifecycleOwner owner) {
    }
}
