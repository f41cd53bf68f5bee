/*
 * Shows the backup buckets held by BackupBucketViewModel in a recycler view and saves changes to a
 * bucket's type or period. onCreateView inflates the layout, builds the binding and shows the
 * progress bar. onViewCreated then attaches the adapter, observes the view model's buckets
 * LiveData and adds a menu provider, so it depends on the binding set in onCreateView.
 * updateBucket turns a chosen type and period index into a replacement BackupBucket on the item
 * and saves it in a coroutine on the IO dispatcher, passing a callback that carries the list
 * position.
 */
package com.velvonor.file.explorer.backup.bucket;

import android.app.Activity;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.velvonor.file.explorer.FileApp;
import com.velvonor.file.explorer.R;
import com.velvonor.file.explorer.ui.RecyclerViewPlus;

import unnamed.BackupBucket;
import unnamed.BackupBucketAdapter;
import unnamed.BackupBucketViewModel;
import androidx.fragment.app.Fragment;
import androidx.viewbinding.ViewBindings;
import unnamed.BucketItem;
import unnamed.CapturingFunction;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import androidx.lifecycle.ViewModelKt;
import unnamed.Throwables;
import unnamed.FragmentCallback;
import unnamed.GenericBinding;
import unnamed.HostCallback;
import unnamed.InsetsListener;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.Lazy;
import androidx.lifecycle.ViewModelLazy;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import unnamed.ObserverAdapter;
import unnamed.OwnerFunction;
import unnamed.PositionCallback;
import unnamed.ProducerFunction;
import kotlin.jvm.internal.Reflection;
import unnamed.ResourceUtils;
import model.RootInfo;
import unnamed.SuspendBlock;
import androidx.core.view.ViewCompat;

public final class BackupBucketListFragment extends Fragment {
    /**
     * Resolved on the first getValue() call from the store, factory and extras producers given in
     * the constructor, and cached after that.
     */
    public final ViewModelLazy viewModel;
    public final BackupBucketAdapter adapter;
    public final HostCallback observer;
    /**
     * Assigned in onCreateView. Until then every read below throws an uninitialized-property
     * exception instead of continuing with null.
     */
    public GenericBinding binding;

    public BackupBucketListFragment() {
        ProducerFunction factoryProducer = new ProducerFunction(3, this);
        ProducerFunction storeProducer = new ProducerFunction(4, factoryProducer);

        // With LazyThreadSafetyMode.NONE the owner is computed once and cached without locking, so
        // it must only be resolved from one thread.
        Lazy ownerProducer = LazyKt.lazy(LazyThreadSafetyMode.NONE, storeProducer);
        // ViewModelLazy takes its arguments in this order: view model class, store producer,
        // factory producer, extras producer.
        this.viewModel = new ViewModelLazy(Reflection.getOrCreateKotlinClass(BackupBucketViewModel.class), new OwnerFunction(ownerProducer, 0), new CapturingFunction(3, this, ownerProducer), new OwnerFunction(ownerProducer, 1));
        this.adapter = new BackupBucketAdapter(this);
        this.observer = new HostCallback(0, this);
    }

    /**
     * A null type keeps the bucket's current type, or 0 if there is none. A null periodIndex keeps
     * the current period, or 0. Otherwise periodIndex selects an entry of backup_period_value.
     */
    public final void updateBucket(BucketItem item, int position, Integer type, Integer periodIndex) {
        FileApp app = FileApp.instance;
        Resources resources = FileApp.instance.getResources();
        Integer period;
        if (periodIndex != null) {
            int[] values = resources.getIntArray(R.array.backup_period_value);
            values.getClass();
            int index = periodIndex;
            // An index outside the array, for example 5 in a four-entry array, gives null here,
            // and that null becomes period 0 below.
            if (index >= 0 && index < values.length) {
                period = values[index];
            } else {
                period = null;
            }
        } else {
            BackupBucket current = item.bucket;
            if (current != null) {
                period = current.period;
            } else {
                period = null;
            }
        }
        int periodValue;
        // A missing period is stored as 0 rather than null, because the BackupBucket below is
        // built with a plain int.
        if (period != null) {
            periodValue = period;
        } else {
            periodValue = 0;
        }
        BackupBucket current = item.bucket;
        RootInfo root = item.root;
        // Nothing to save when neither the type nor the period changed
        if (Intrinsics.areEqual(current != null ? Integer.valueOf(current.type) : null, type)
                && current != null && current.period == periodValue) {
            return;
        }
        // An item that has no bucket yet gets a null id here. Because the check above needs a
        // current bucket, such an item is always saved.
        Long itemId = current != null ? current.id : null;
        String rootId = root.rootId;
        rootId.getClass();
        Uri uri = root.toUri();
        // This fallback runs after the equality check. A null type therefore never matches an
        // existing type, and the save goes ahead even when the period is unchanged.
        if (type == null) {
            type = current != null ? current.type : null;
            if (type == null) {
                type = 0;
            }
        }

        String label = current != null ? current.label : null;
        // The item's bucket is replaced before the save starts, and the existing label is kept.
        // The item reflects the new values right away, while the write runs in the background.
        item.bucket = new BackupBucket(itemId, rootId, uri, type, label, periodValue);
        BackupBucketViewModel vm = (BackupBucketViewModel) this.viewModel.getValue();
        PositionCallback callback = new PositionCallback(this, position, 6);

        SuspendBlock block = new SuspendBlock(item, vm, callback, null, 17);
        // The launch uses the view model's scope, so it belongs to the view model rather than the
        // view, and the write runs off the main thread.
        BuildersKt.launch(ViewModelKt.getViewModelScope(vm), Dispatchers.getIO(), CoroutineStart.DEFAULT, block);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflater.getClass();
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_backup_bucket_list, container, false);

        // id always holds the view being looked up. If any lookup fails, the error below names
        // that exact resource.
        int id = R.id.empty;
        ImageView empty = (ImageView) ViewBindings.findChildViewById(view, id);
        if (empty != null) {
            id = R.id.progressBar;
            ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(view, id);
            if (progressBar != null) {
                id = R.id.recyclerview;
                RecyclerViewPlus recyclerView = (RecyclerViewPlus) ViewBindings.findChildViewById(view, id);
                if (recyclerView != null) {
                    ConstraintLayout parent = (ConstraintLayout) view;
                    this.binding = new GenericBinding(parent, empty, progressBar, recyclerView, 11);
                    // The insets listener is set on the root layout, so system bar insets reach it
                    // through this callback.
                    ViewCompat.setOnApplyWindowInsetsListener(parent, new InsetsListener(7, this));
                    GenericBinding current = this.binding;
                    if (current != null) {
                        ((ProgressBar) current.progressBar).setVisibility(View.VISIBLE);
                        current = this.binding;
                        if (current != null) {
                            ConstraintLayout output = (ConstraintLayout) current.root;
                            output.getClass();
                            return output;
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                            throw null;
                        }
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                }
            }
        }

        // This is reached only when one of the three required child views is missing from the
        // layout.
        Throwables.throwNullPointer("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
        return null;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // getActivity() is null once the fragment is detached, and then the title is left
        // unchanged.
        Activity activity = this.getActivity();
        if (activity != null) {
            activity.setTitle(this.getString(R.string.backup_bucket));
        }

    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        view.getClass();
        GenericBinding current = this.binding;
        if (current != null) {
            RecyclerViewPlus recyclerView = (RecyclerViewPlus) current.recyclerView;
            recyclerView.setAdapter(this.adapter);
            // Removing the item animator means adapter updates redraw rows immediately without
            // change animations.
            recyclerView.setItemAnimator(null);
            int padding = ResourceUtils.dimenPx(R.dimen.common_content_padding_half);
            // Only the top and bottom padding are replaced with half the common content padding;
            // the left and right padding are kept.
            recyclerView.setPadding(recyclerView.getPaddingLeft(), padding, recyclerView.getPaddingRight(), padding);
            LiveData buckets = ((BackupBucketViewModel) this.viewModel.getValue()).buckets;
            LifecycleOwner owner = this.getViewLifecycleOwner();
            FragmentCallback callback = new FragmentCallback(9, this);
            // The observer is tied to the view lifecycle, so it stops when the view is destroyed,
            // even if the fragment itself lives on.
            buckets.observe(owner, new ObserverAdapter(0, callback));
            // The menu provider is also tied to the view lifecycle, so it is removed again when
            // the view is destroyed.
            this.requireActivity().addMenuProvider(this.observer, this.getViewLifecycleOwner());
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
    }
}
