/*
 * Displays an app's native libraries as an expandable list, one row per library with its name,
 * optional icon, label, formatted size and optional web link. The section's nativeLibs list is
 * handed to NativeLibFragment through bindItems, and the adapter reads that list on every count or
 * bind call. Tapping a row header flips the item's expanded flag and shows or hides its details.
 * Because that flag is stored on the item and not on the view, rows scrolled away and recycled
 * come back in the same state.
 */
package app.info;

import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvonor.file.explorer.R;
import com.velvonor.lib.appinfo.AppInfoHolder;

import app.files.FileUtils;
import styles.DimenUtils;
import androidx.appcompat.content.res.AppCompatResources;

import java.util.List;

public class NativeLibSection extends InfoPageProvider {
    /**
     * Filled in by whoever builds the section. The fragment keeps a reference to this same list,
     * so changing the list without rebinding or notifying leaves the rows on screen out of date.
     */
    public List<NativeLibItem> nativeLibs;

    public static class NativeLibItem {
        public String name;
        public long size;
        /**
         * Shown as is when nothing more specific was set.
         */
        public String label = "N/A";

        /**
         * A negative value means no icon. onBindViewHolder loads a drawable only when this is zero
         * or above.
         */
        public int iconRes = -1;
        public String website;
        /**
         * Read by onBindViewHolder to restore arrow rotation and details visibility. Only a header
         * tap in NativeLibViewHolder flips it.
         */
        public boolean expanded;

        public NativeLibItem() {
        }

        public NativeLibItem(String name, long size) {
            this.name = name;
            this.size = size;
        }
    }

    @Override
    public String getName() {
        return AppInfoHolder.context.getString(R.string.appi_native_lib);
    }

    public static class NativeLibFragment extends RecyclerInfoFragment<NativeLibSection> {

        public List<NativeLibItem> items;

        @Override
        public RecyclerView.Adapter<? extends RecyclerView.ViewHolder> createAdapter() {
            return new NativeLibAdapter();
        }

        @Override
        public void bindItems(NativeLibSection section) {
            // Takes the section's list by reference, with no copy. It may be null, in which case
            // getItemCount reports zero rows.
            items = section.nativeLibs;
            // bindItems can run before the adapter exists. The adapter reads items lazily, so the
            // data still appears once it is attached.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        public class NativeLibAdapter extends RecyclerView.Adapter {

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new NativeLibViewHolder(AppInfoUtils.inflate(parent, R.layout.appi_item_appinfo_native_lib, parent, false));
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
                NativeLibViewHolder holder = (NativeLibViewHolder) viewHolder;
                NativeLibItem item = items.get(position);
                holder.name.setText(item.name);
                if (item.iconRes >= 0) {
                    Drawable icon = AppCompatResources.getDrawable(fragment().requireContext(), item.iconRes);
                    if (icon != null) {
                        // Bounds must be set by hand because setCompoundDrawables, unlike the
                        // intrinsic-bounds variant, draws nothing without them. The icon is a 14dp
                        // square.
                        int size = DimenUtils.dpToPx(14, fragment().getResources());
                        icon.setBounds(0, 0, size, size);
                    }
                    holder.name.setCompoundDrawablePadding(DimenUtils.dpToPx(4, fragment().getResources()));
                    holder.name.setCompoundDrawables(icon, null, null, null);
                } else {
                    // Holders are recycled, so an icon left over from another row has to be
                    // cleared explicitly.
                    holder.name.setCompoundDrawables(null, null, null, null);
                }
                holder.label.setText(item.label);
                holder.size.setText(FileUtils.formatSize(item.size));

                if (TextUtils.isEmpty(item.website)) {
                    holder.websiteContainer.setVisibility(View.GONE);
                } else {
                    holder.websiteContainer.setVisibility(View.VISIBLE);

                    // The span covers the whole text. Together with LinkMovementMethod, this makes
                    // a tap anywhere on the address open it as a link.
                    SpannableString string = new SpannableString(item.website);
                    URLSpan urlSpan = new URLSpan(item.website);
                    string.setSpan(urlSpan, 0, string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.website.setText(string);
                    holder.website.setMovementMethod(LinkMovementMethod.getInstance());
                }

                // 180 degrees marks an expanded row and 0 a collapsed one, matching the animation
                // targets in onClick.
                holder.arrow.setRotation(item.expanded ? 180f : 0f);
                holder.detailsContainer.setVisibility(item.expanded ? View.VISIBLE : View.GONE);
            }

            @Override
            public int getItemCount() {
                return items == null ? 0 : items.size();
            }

            private NativeLibFragment fragment() {
                return NativeLibFragment.this;
            }

            public class NativeLibViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
                public ImageView arrow;
                public TextView name, label, size;
                public TextView website;
                public View websiteContainer;
                public View headContainer, detailsContainer;

                public NativeLibViewHolder(View v) {
                    super(v);

                    arrow = v.findViewById(R.id.arrow);
                    name = v.findViewById(R.id.name);
                    label = v.findViewById(R.id.label);
                    size = v.findViewById(R.id.size);

                    website = v.findViewById(R.id.website);
                    websiteContainer = v.findViewById(R.id.website_container);

                    headContainer = v.findViewById(R.id.head_container);
                    detailsContainer = v.findViewById(R.id.details_container);

                    headContainer.setOnClickListener(this);
                }

                @Override
                public void onClick(View v) {
                    // NO_POSITION occurs while the row is being removed or its data changed;
                    // indexing the list then would use a stale position.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    NativeLibItem item = items.get(position);
                    if (v == headContainer) {
                        // The target rotation and visibility are computed from the old flag before
                        // it is flipped. For example, a collapsed item (false) animates to 180 and
                        // becomes VISIBLE, then is marked true.
                        arrow.animate().rotation(item.expanded ? 0f : 180f).start();
                        detailsContainer.setVisibility(item.expanded ? View.GONE : View.VISIBLE);
                        item.expanded = !item.expanded;
                    }
                }
            }

        }
    }
}
