package unnamed;

import android.view.View;

import com.velvonor.file.explorer.backup.bucket.BackupBucketListFragment;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** Shows the bucket screen's rows once loaded (kind 9): the progress goes, the empty image shows for no roots. */
public final class FragmentCallback implements Function1<Object, Unit> {
    public final int kind;
    public final BackupBucketListFragment fragment;

    public FragmentCallback(int kind, BackupBucketListFragment fragment) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public Unit invoke(Object value) {
        List<BucketItem> items = (List<BucketItem>) value;
        fragment.binding.progressBar.setVisibility(View.GONE);
        fragment.binding.empty.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        fragment.adapter.setItems(items);
        return Unit.INSTANCE;
    }
}
