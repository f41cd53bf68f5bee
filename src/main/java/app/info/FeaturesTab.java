/*
 * Shows an app's declared features as a list in one tab. FeaturesTab holds the FeatureInfo2 list
 * and lazily creates a single FeaturesFragment. That fragment builds a RecyclerView once and reads
 * the list through its own featuresTab field, showing no rows while that field or its list is
 * null. Each row shows the feature name and a formatted required flag. Tapping the required row
 * opens an explanatory dialog, and long-pressing the header copies the name.
 */
package app.info;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.velvonor.file.explorer.R;
import com.velvonor.lib.appinfo.AppInfoHolder;
import app.ui2.FileUriProvider;

import java.util.List;

import format.FlagUtils;
import app.util.AttrUtils;
import app.recycler.RecyclerUtils;
import app.util2.AppUtils;

public class FeaturesTab implements AppInfoTab {

    public Fragment fragment;
    /**
     * The adapter reads this list at each count and bind rather than keeping a copy of it.
     */
    public List<FeatureInfo2> features;

    @Override
    public Fragment createFragment() {
        // Creates the fragment once and returns the same instance on later calls.
        if (fragment == null) {
            fragment = new FeaturesFragment();
        }
        return fragment;
    }

    @Override
    public String getName() {
        // Reads the static AppInfoHolder.context, which must be set before the tab title is asked
        // for.
        return AppInfoHolder.context.getString(R.string.appi_features);
    }

    public static class FeaturesFragment extends Fragment {

        public FeaturesTab featuresTab;
        public Context context;
        public RecyclerView recyclerView;
        public FeaturesAdapter adapter;

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            // Kept for the adapter's inflater, the decoration's padding and the dialogs, all of
            // which run after attach.
            this.context = context;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The view is built only once and kept in the field, so a later onCreateView returns
            // the same RecyclerView with its adapter and decoration instead of adding a second
            // decoration.
            if (recyclerView == null) {
                recyclerView = (RecyclerView) inflater.inflate(R.layout.appi_appinfo_features, container, false);
                RecyclerUtils.applyTheme(recyclerView, ((FileUriProvider) AppInfoHolder.host).helper);
                adapter = new FeaturesAdapter();
                recyclerView.setAdapter(adapter);
                // Full padding at the list ends, half padding between items.
                recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

                    // Resolved from the theme attribute once, when the decoration is created.
                    public final int contentPadding = AttrUtils.resolveDimension(context, R.attr.appi_content_padding);

                    @Override
                    public void getItemOffsets(Rect outRect, View view,
                                               RecyclerView parent, RecyclerView.State state) {
                        int position = parent.getChildAdapterPosition(view);
                        outRect.left = contentPadding;
                        outRect.right = contentPadding;
                        outRect.top = contentPadding / 2;
                        outRect.bottom = contentPadding / 2;
                        if (position == 0) {
                            outRect.top = contentPadding;
                        }
                        // Compares with the live item count, so with one item both the top and the
                        // bottom get the full padding.
                        if (position == adapter.getItemCount() - 1) {
                            outRect.bottom = contentPadding;
                        }
                    }
                });
            }
            return recyclerView;
        }

        public class FeaturesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

            /**
             * Created with the fragment's context, so the adapter must be built after onAttach, as
             * onCreateView does.
             */
            public LayoutInflater inflater = LayoutInflater.from(context);

            @Override
            public int getItemCount() {
                // Reports zero rows while the tab or its list is null, so onBindViewHolder is not
                // reached in that state.
                return featuresTab == null || featuresTab.features == null ? 0 : featuresTab.features.size();
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = inflater.inflate(R.layout.appi_item_appinfo_feature, parent, false);
                return new FeatureViewHolder(view);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                FeatureViewHolder featureViewHolder = (FeatureViewHolder) holder;
                FeatureInfo2 featureInfo = featuresTab.features.get(position);
                // The required flag is shown through FlagUtils.formatBoolean rather than as a raw
                // boolean.
                featureViewHolder.requiredText.setText(FlagUtils.formatBoolean(featureInfo.required));
                featureViewHolder.classText.setText(featureInfo.name);
            }

            public class FeatureViewHolder extends RecyclerView.ViewHolder
                    implements View.OnClickListener, View.OnLongClickListener {

                public View headContainer;
                public TextView classText;
                public TextView requiredText;
                public View requiredRow;

                public FeatureViewHolder(View itemView) {
                    super(itemView);
                    headContainer = itemView.findViewById(R.id.head_container);
                    headContainer.setOnClickListener(this);
                    headContainer.setOnLongClickListener(this);
                    classText = itemView.findViewById(R.id.tv_class);
                    requiredText = itemView.findViewById(R.id.required);
                    // The tappable row is the parent of the required text view, so the item layout
                    // must nest that text directly inside its row.
                    requiredRow = (View) requiredText.getParent();
                    requiredRow.setOnClickListener(this);
                }

                @Override
                public void onClick(View view) {
                    // Only the required row opens a dialog. The cast below needs
                    // AppInfoHolder.host to be a FileUriProvider.
                    if (view == requiredRow) {
                        StringBuilder sb = new StringBuilder();
                        AppInfoUtils.appendStringResource(context, R.string.appi_feature_required, sb, ": ");
                        // The title is what appendStringResource put in the builder, followed by
                        // the displayed required text.
                        String title = sb.append(requiredText.getText()).toString();
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle(title);
                        builder.setMessage(builder.getContext().getText(R.string.appi_feature_required_description));
                        // The OK button has no listener and only closes the dialog.
                        builder.setNegativeButton(android.R.string.ok, null);
                        AlertDialog dialog = builder.show();
                        ((FileUriProvider) AppInfoHolder.host).helper.setupDialog(dialog);
                    }
                }

                @Override
                public boolean onLongClick(View view) {
                    if (view == headContainer) {
                        // Copies the shown feature name with an empty clip label.
                        AppUtils.copyToClipboard(context, "", classText.getText().toString(), false);
                        return true;
                    }
                    // Any other view leaves the long press unconsumed.
                    return false;
                }
            }
        }
    }

    /**
     * One feature row: name is the shown text, and required feeds the formatted flag.
     */
    public static class FeatureInfo2 {
        public String name;
        public boolean required;
    }
}
