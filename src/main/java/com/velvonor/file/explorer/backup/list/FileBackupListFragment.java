/*
 * Lists file backup entries for one backup type and offers three actions: start a backup, cancel
 * it, or read how to add a backup task. The base class is type 0, a directory backup. Subclasses
 * override getBackupType and getTitleRes. onCreate registers two activity result launchers and a
 * fragment result listener, and onCreateView builds the binding. onViewCreated then wires the
 * list, the click handlers and four FileBackupListViewModel LiveData observers, all tied to the
 * view lifecycle. onClick tells the actions apart by comparing the clicked view with the bound
 * views.
 */
package com.velvonor.file.explorer.backup.list;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.velvonor.file.explorer.FileApp;
import com.velvonor.file.explorer.R;
import com.velvonor.file.explorer.picker.FileChooserActivity;

import unnamed.BackupTask;
import androidx.fragment.app.Fragment;
import androidx.viewbinding.ViewBindings;
import kotlin.jvm.internal.Intrinsics;
import dialogs.DialogBuilder;
import unnamed.DialogClickListener;
import androidx.lifecycle.Transformations;
import app.ui.DialogFragmentBase;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import androidx.lifecycle.ViewModelKt;
import app.selection.DividerDecoration;
import unnamed.Throwables;
import unnamed.FileBackupAdapter;
import unnamed.FileBackupListCallback;
import unnamed.FileBackupListListener;
import unnamed.FileBackupListViewModel;
import unnamed.FragmentBackupFileListBinding;
import unnamed.FragmentFunction;
import unnamed.HostCallback;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.Lazy;
import androidx.lifecycle.ViewModelLazy;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import unnamed.MapFunction;
import androidx.lifecycle.MutableLiveData;
import unnamed.ObserverWrapper;
import unnamed.OwnerFunction;
import unnamed.ProducerFunction;
import kotlin.jvm.internal.Reflection;
import unnamed.ResultCallback;
import contracts.AppResultContract;
import androidx.activity.result.ActivityResultLauncher;
import unnamed.ResultListener;
import app.util.AttrUtils;
import androidx.core.util.Pair;
import androidx.core.view.ViewCompat;
import unnamed.ViewUtils;
import kotlin.NoWhenBranchMatchedException;
import unnamed.WrappingFunction;

public class FileBackupListFragment extends Fragment implements View.OnClickListener {
    /**
     * Both launchers are registered in onCreate. The Activity Result API requires them to be
     * registered before the fragment is started.
     */
    public ActivityResultLauncher resultLauncher;
    public ActivityResultLauncher chooserLauncher;
    public final ViewModelLazy viewModel;
    public FragmentBackupFileListBinding binding;
    public final FileBackupAdapter adapter;
    public final HostCallback observer;
    /**
     * Holds the base list title. getTitleRes returns it unless a subclass overrides getTitleRes.
     */
    public final int titleResId;

    public FileBackupListFragment() {
        this.adapter = new FileBackupAdapter(this);
        this.titleResId = R.string.backup_file_list;

        FragmentFunction factoryProducer = new FragmentFunction(23, this);
        ProducerFunction ownerFunction = new ProducerFunction(29, this);
        WrappingFunction storeFunction = new WrappingFunction(0, ownerFunction);
        Lazy ownerProducer = LazyKt.lazy(LazyThreadSafetyMode.NONE, storeFunction);
        // The arguments are the view model class, store producer, factory producer and extras
        // producer. The view model is created on the first getViewModel() call.
        this.viewModel = new ViewModelLazy(Reflection.getOrCreateKotlinClass(FileBackupListViewModel.class), new OwnerFunction(ownerProducer, 24), factoryProducer, new OwnerFunction(ownerProducer, 25));
        this.observer = new HostCallback(2, this);
    }

    /**
     * Read in onResume to set the activity title. Subclasses return their own string resource.
     */
    public int getTitleRes() {
        return this.titleResId;
    }

    /**
     * 0 means a directory backup. Types 1, 2 and 3 are the video, image and audio subclasses, and
     * the value changes the help text and whether the menu is added.
     */
    public int getBackupType() {
        return 0;
    }

    public final FileBackupListViewModel getViewModel() {
        return (FileBackupListViewModel) this.viewModel.getValue();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppResultContract contract = FileChooserActivity.PICK_PATH_CONTRACT;
        // The result of the path picker contract is delivered to FileBackupListListener.
        this.chooserLauncher = (ActivityResultLauncher) this.registerForActivityResult(contract, new FileBackupListListener(this));
        contract = new AppResultContract(6);
        this.resultLauncher = (ActivityResultLauncher) this.registerForActivityResult(contract, new ResultCallback(22, this));
        // Listens on the parent fragment manager for results sent under the "backup_bucket_result"
        // key. The listener only fires while this fragment is at least started.
        this.getParentFragmentManager().setFragmentResultListener("backup_bucket_result", this, new ResultListener(new FileBackupListCallback(this, 0)));
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflater.getClass();
        View view = inflater.inflate(R.layout.fragment_backup_file_list, container, false);

        // id follows each lookup, so the error below names the first required view that is
        // missing.
        int id = R.id.action_backup;
        MaterialButton backup = (MaterialButton) ViewBindings.findChildViewById(view, id);
        if (backup != null) {
            id = R.id.action_delete;
            MaterialButton delete = (MaterialButton) ViewBindings.findChildViewById(view, id);
            if (delete != null) {
                id = R.id.delete_and_backup;
                LinearLayout deleteAndBackup = (LinearLayout) ViewBindings.findChildViewById(view, id);
                if (deleteAndBackup != null) {
                    id = R.id.empty;
                    TextView empty = (TextView) ViewBindings.findChildViewById(view, id);
                    if (empty != null) {
                        id = R.id.how_to_add_backup_task;
                        TextView howToAdd = (TextView) ViewBindings.findChildViewById(view, id);
                        if (howToAdd != null) {
                            id = R.id.progressbar;
                            ProgressBar progressbar = (ProgressBar) ViewBindings.findChildViewById(view, id);
                            if (progressbar != null) {
                                id = R.id.recycler_view;
                                RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(view, id);
                                if (recyclerView != null) {
                                    LinearLayout parent = (LinearLayout) view;
                                    this.binding = new FragmentBackupFileListBinding(parent, backup, delete, deleteAndBackup, empty,
                                            howToAdd, progressbar, recyclerView);
                                    // Fills the root with the theme's colorBackground so the list
                                    // is not drawn transparent.
                                    parent.setBackgroundColor(AttrUtils.getColor(this.requireContext(), android.R.attr.colorBackground));
                                    FragmentBackupFileListBinding current = this.binding;
                                    if (current != null) {
                                        LinearLayout root = (LinearLayout) current.root;
                                        ViewCompat.setOnApplyWindowInsetsListener(root, new FileBackupListListener(this));
                                        current = this.binding;
                                        if (current != null) {
                                            parent = (LinearLayout) current.root;
                                            parent.getClass();
                                            return parent;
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
                    }
                }
            }
        }

        Throwables.throwNullPointer("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
        return null;
    }

    @Override
    public final void onClick(View v) {
        v.getClass();
        FragmentBackupFileListBinding current = this.binding;
        if (current == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        // The clicked view is compared with each bound control in turn, and at most one branch
        // handles the click.
        if (v.equals((MaterialButton) current.actionDelete)) {
            DialogBuilder builder = new DialogBuilder(this.requireContext());
            builder.setTitle(R.string.cancel_backup);
            builder.setMessage(R.string.cancel_backup_msg);
            // Cancel has no listener and only closes the dialog. Only the confirm button runs
            // DialogClickListener.
            builder.setNegativeButton(R.string.cancel, null);
            builder.setPositiveButton(R.string.confirm, new DialogClickListener(13, this));
            builder.show();
            return;
        }
        current = this.binding;
        if (current == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        if (v.equals((MaterialButton) current.actionBackup)) {
            FileBackupListViewModel vm = this.getViewModel();
            // The backup task runs in the view model's scope on the IO dispatcher, so it keeps
            // running after this view is gone and is cancelled only with the view model.
            BackupTask task = new BackupTask(0, null, vm);
            BuildersKt.launch(ViewModelKt.getViewModelScope(vm), Dispatchers.getIO(), CoroutineStart.DEFAULT, task);
            return;
        }
        current = this.binding;
        if (current == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        if (v.equals((TextView) current.howToAddBackupTask)) {
            String title;
            // Type 0 uses a fixed string. Other types fill the two arguments of
            // add_media_autobackup_steps; type 3, for example, passes the root_audio and album
            // strings.
            if (this.getBackupType() == 0) {
                title = this.getString(R.string.add_directory_backup_task);
                title.getClass();
            } else {
                int type = this.getBackupType();
                Pair names;
                if (type != 1) {
                    if (type == 2) {
                        names = new Pair(this.getString(R.string.root_images),
                                this.getString(R.string.photo_album));
                    } else if (type == 3) {
                        names = new Pair(this.getString(R.string.root_audio), this.getString(R.string.album));
                    } else {
                        // Any type other than 0 to 3 ends here with an exception rather than
                        // showing a dialog.
                        throw new NoWhenBranchMatchedException();
                    }
                } else {
                    names = new Pair(this.getString(R.string.root_videos),
                            this.getString(R.string.photo_album));
                }

                Object[] args = new Object[2];
                Object first = names.first;
                first.getClass();
                args[0] = (String) first;
                Object second = names.second;
                second.getClass();
                args[1] = (String) second;
                title = this.getString(R.string.add_media_autobackup_steps, args);
                title.getClass();
            }

            DialogBuilder builder = new DialogBuilder(this.requireContext());
            builder.setTitle(R.string.how_to_add_backup_task);
            // The help text is already a resolved String, so it is set straight on the builder's
            // message field.
            builder.message = title;
            builder.setPositiveButton(R.string.confirm, null);
            DialogFragmentBase.applyDialogStyle(builder.show());
        }

    }

    @Override
    public final void onResume() {
        super.onResume();
        Activity activity = this.getActivity();
        if (activity != null) {
            activity.setTitle(this.getString(this.getTitleRes()));
        }

    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        view.getClass();
        // When list_divider_inset_left is true the divider inset goes on the left and the right
        // inset is 0. When it is false the inset moves to the right.
        boolean rtl = this.getResources().getBoolean(R.bool.list_divider_inset_left);
        int inset = this.getResources().getDimensionPixelSize(R.dimen.list_divider_inset);
        DividerDecoration decoration = new DividerDecoration(this.requireContext());
        if (rtl) {
            decoration.leftInset = inset;
            decoration.rightInset = 0;
        } else {
            decoration.leftInset = 0;
            decoration.rightInset = inset;
        }

        FragmentBackupFileListBinding binding = this.binding;
        RecyclerView list;
        TextView howToView;
        if (binding != null) {
            list = (RecyclerView) binding.recyclerView;
            howToView = (TextView) binding.howToAddBackupTask;
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }

        list.setAdapter(this.adapter);
        list.addItemDecoration(decoration);
        ((MaterialButton) binding.actionDelete).setOnClickListener(this);
        ((MaterialButton) binding.actionBackup).setOnClickListener(this);
        // Bit 8 is Paint.UNDERLINE_TEXT_FLAG, so this underlines the help text and keeps the
        // existing paint flags.
        howToView.setPaintFlags(howToView.getPaint().getFlags() | 8);
        howToView.setOnClickListener(this);
        // Further text adjustment is applied only when FileApp.adjustViews is set.
        if (FileApp.adjustViews) {
            ViewUtils.adjustTextView(howToView);
        }

        // All four observers use the view lifecycle owner, so they are dropped when the view is
        // destroyed and added again on the next onViewCreated.
        MutableLiveData state = this.getViewModel().state;
        LifecycleOwner vievLifecycleOwner = this.getViewLifecycleOwner();
        FileBackupListCallback callback = new FileBackupListCallback(this, 1);
        state.observe(vievLifecycleOwner, new ObserverWrapper(7, callback));
        LiveData entries = this.getViewModel().entries;
        vievLifecycleOwner = this.getViewLifecycleOwner();
        callback = new FileBackupListCallback(this, 2);
        entries.observe(vievLifecycleOwner, new ObserverWrapper(7, callback));
        // A value derived from entries through MapFunction, recomputed on every change to entries
        // while it has an active observer.
        LiveData mapped = Transformations.map(this.getViewModel().entries, new MapFunction(7));
        vievLifecycleOwner = this.getViewLifecycleOwner();
        callback = new FileBackupListCallback(this, 3);
        mapped.observe(vievLifecycleOwner, new ObserverWrapper(7, callback));
        LiveData taskState = this.getViewModel().taskState;
        vievLifecycleOwner = this.getViewLifecycleOwner();
        callback = new FileBackupListCallback(this, 4);
        taskState.observe(vievLifecycleOwner, new ObserverWrapper(7, callback));
        // Only the directory backup list, type 0, gets the options menu.
        if (this.getBackupType() == 0) {
            this.requireActivity().addMenuProvider(this.observer, this.getViewLifecycleOwner());
        }

    }
}
