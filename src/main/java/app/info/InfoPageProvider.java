/*
 * Provides the base pieces for list-style info tabs: a tab that creates and caches a
 * native-library fragment, and an abstract fragment that shows a themed RecyclerView. Subclasses
 * of RecyclerInfoFragment supply the adapter through createAdapter and receive their data through
 * bindItems. The fragment builds its RecyclerView once and reuses it on later onCreateView calls.
 */
package app.info;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.velvonor.file.explorer.R;
import com.velvonor.lib.appinfo.AppInfoHolder;
import app.ui2.FileUriProvider;

import app.recycler.RecyclerUtils;
import app.util.AttrUtils;

public abstract class InfoPageProvider implements AppInfoTab {

    public Fragment fragment;

    @NonNull
    @Override
    public Fragment createFragment() {
        // Creates a NativeLibSection.NativeLibFragment once and returns that same instance on
        // every later call.
        if (fragment == null) {
            fragment = new NativeLibSection.NativeLibFragment();
        }
        return fragment;
    }

    public abstract static class RecyclerInfoFragment<T> extends Fragment {

        public Context context;
        public RecyclerView recyclerView;
        public RecyclerView.Adapter<? extends RecyclerView.ViewHolder> adapter;

        @Override
        public void onAttach(@NonNull Context context) {
            super.onAttach(context);
            // Saved for the item decoration, which resolves its padding from this context inside
            // onCreateView. onAttach runs before onCreateView in the fragment lifecycle, so the
            // context is set by then.
            this.context = context;
        }

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The RecyclerView, adapter and decoration are created only on the first call. Later
            // calls return the existing view, so decorations are never stacked.
            if (recyclerView == null) {
                recyclerView = (RecyclerView) inflater.inflate(R.layout.appi_appinfo_required_permission, container, false);
                RecyclerUtils.applyTheme(recyclerView, ((FileUriProvider) AppInfoHolder.host).helper);
                adapter = createAdapter();
                recyclerView.setAdapter(adapter);
                recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                    private final int padding = AttrUtils.resolveDimension(context, R.attr.appi_content_padding);

                    @Override
                    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                        int position = parent.getChildAdapterPosition(view);
                        outRect.left = padding;
                        outRect.right = padding;
                        // Neighbouring items each add half a padding, so the gap between them
                        // equals one full padding, which matches the edge spacing set below.
                        outRect.top = padding / 2;
                        outRect.bottom = padding / 2;
                        // The checks are independent, so when there is only one item it gets full
                        // top padding and full bottom padding.
                        if (position == 0) {
                            outRect.top = padding;
                        }
                        if (position == adapter.getItemCount() - 1) {
                            outRect.bottom = padding;
                        }
                    }
                });
            }
            return recyclerView;
        }

        /**
         * Receives the data for the list; how that data reaches the adapter is left to the
         * subclass.
         */
        public abstract void bindItems(T items);

        public abstract RecyclerView.Adapter<? extends RecyclerView.ViewHolder> createAdapter();

    }
}
