/*
 * Reads a fragment class name and an arguments bundle from the intent extras, creates that
 * fragment through the fragment manager's factory, and adds it as the whole content of the screen.
 * When the class name is empty, the activity finishes at once.
 */
package com.velvonor.file.explorer.reconstruction.activity;

import android.os.Bundle;

import unnamed.BundleValueDelegate;
import unnamed.SingleFragmentArgs;
import app.ui.BaseActivity;
import androidx.fragment.app.Fragment;
import kotlin.reflect.KProperty;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentFactory;
import androidx.fragment.app.FragmentManager;

/**
 * Hosts a single fragment whose class name and arguments are read from the
 * intent extras.
 */
public final class SingleFragmentActivity extends BaseActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle extras = getIntent().getExtras();
        // When the intent carries no extras, an empty Bundle is used so that the delegates below
        // never read from null.
        final SingleFragmentArgs args = new SingleFragmentArgs(extras != null ? extras : new Bundle());
        final KProperty[] properties = SingleFragmentArgs.properties;
        final BundleValueDelegate classNameDelegate = args.fragmentClassDelegate;
        // properties[0] is the property for the class-name delegate. An empty name ends the
        // activity before any fragment work happens.
        if (((String) classNameDelegate.getValue(args, properties[0])).length() == 0) {
            // Without a fragment class name there is nothing to host.
            finish();
            return;
        }
        FragmentFactory factory = getSupportFragmentManager().getFragmentFactory();
        getClassLoader();
        // The name is resolved through the FragmentFactory with the activity's class loader, so a
        // custom factory set on this fragment manager takes part.
        Fragment fragment = factory.instantiate(getClassLoader(), (String) classNameDelegate.getValue(args, properties[0]));

        // properties[1] selects the arguments bundle, which is attached before the fragment is
        // added.
        fragment.setArguments((Bundle) args.fragmentArgsDelegate.getValue(args, properties[1]));

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The fragment fills android.R.id.content with no tag, so no layout file is needed;
        // commit() applies the change asynchronously.
        transaction.add(android.R.id.content, fragment, null);
        transaction.commit();
    }
}
