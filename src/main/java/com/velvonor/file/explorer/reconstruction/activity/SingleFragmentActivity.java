package com.velvonor.file.explorer.reconstruction.activity;

import android.os.Bundle;

import unnamed.BundleValueDelegate;
import unnamed.SingleFragmentArgs;
import unnamed.e51;
import unnamed.eu5;
import unnamed.jh7;
import unnamed.m21;
import unnamed.ou5;
import unnamed.xu5;

/**
 * Hosts a single fragment whose class name and arguments are read from the
 * intent extras.
 */
public final class SingleFragmentActivity extends e51 {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle extras = getIntent().getExtras();
        final SingleFragmentArgs args = new SingleFragmentArgs(extras != null ? extras : new Bundle());
        final jh7[] properties = SingleFragmentArgs.properties;
        final BundleValueDelegate classNameDelegate = args.fragmentClassDelegate;
        if (((String) classNameDelegate.getValue(args, properties[0])).length() == 0) {
            // Without a fragment class name there is nothing to host.
            finish();
            return;
        }
        ou5 factory = o().J();
        getClassLoader();
        eu5 fragment = factory.a((String) classNameDelegate.getValue(args, properties[0]));

        fragment.F0((Bundle) args.fragmentArgsDelegate.getValue(args, properties[1]));

        xu5 fragmentManager = o();
        m21 transaction = new m21(fragmentManager);
        transaction.h(android.R.id.content, fragment, null, 1);
        transaction.g();
    }
}
