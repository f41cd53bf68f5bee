/*
 * Runs a storage analysis of the path given in the fragment arguments and shows the result as a
 * list. While the FileAnalyzer works on a new thread, a progress area and the path are shown. When
 * onResult arrives, the categories are copied into items, the list replaces the progress views,
 * and the fragment registers as a size listener on the root entry so later size changes refresh
 * the list on the UI thread. Tapping a row opens a cached floating view over the list; while one
 * is open it supplies the options menu and handles the home action. onDestroy cancels the loader
 * and detaches the listeners held by the root, the size stats and the duplicate groups.
 */
package app.analyze;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.analysis.FileAnalyzer;
import app.analysis.RepeatFileAnalyzer;
import app.analyze2.AnalysisState;
import app.analyze2.AnalyzeOverview;
import app.analyze2.CategoryItem;
import app.analyze2.DuplicateFinder;
import app.scan.FileEntry;
import app.holder.AdViewHolder;
import app.holder.CustomAdViewHolder;
import app.holder.OverviewViewHolder;
import app.holder.ResultViewHolder;
import app.callbacks.DispatchCallback;
import app.scan.ScanUtils;
import app.util.AttrUtils;
import app.util.UiUtils;

import analyzer.ui.AnalyzeItemView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.velvonor.file.explorer.R;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class AnalyzeFragment extends Fragment implements FileAnalyzer.ResultCallback, FileEntry.FileListener {
    public static final int ZERO_FLAG = 0;
    public String analyzePath;
    public FrameLayout animContainer;
    public FrameLayout floatingContainer;
    public TextView pathView;
    public RecyclerView recyclerView;
    public TextView tipsView;
    public ResultAdapter adapter;
    /**
     * Set in onViewCreated and null until then, which is why onDestroy checks it before
     * cancelling.
     */
    public FileAnalyzer loader;
    /**
     * Null until onResult; the overview binding and ItemClickListener both read the analysis from
     * here.
     */
    public AnalysisState analysisResult;
    /**
     * Rows shown by ResultAdapter, appended in onResult; each row's itemType also selects its view
     * type.
     */
    public final List<CategoryItem> items = new ArrayList<>();
    /**
     * Holds one floating view per class, created on first use by getFloatingView and reused for
     * later taps rather than rebuilt.
     */
    public final Map<Class<? extends AnalyzeItemView>, AnalyzeItemView> floatingViews = new HashMap<>();
    /**
     * The floating view now shown, or null; ItemClickListener sets it, and the menu and home
     * handling consult it.
     */
    public AnalyzeItemView floatingView;

    /**
     * Subclasses may override this to supply another analyzer; onViewCreated calls it each time
     * the view is created.
     */
    public FileAnalyzer createLoader() {
        return new RepeatFileAnalyzer();
    }

    /**
     * Returns true when a floating view was open and its close listener ran, so a caller can treat
     * a back action as consumed; false leaves the action to the caller.
     */
    public boolean closeFloatingView() {
        if (floatingView != null) {
            floatingView.getCloseListener().onClose();
            return true;
        }
        return false;
    }

    /**
     * Fills the progress area shown while analysis runs; onViewCreated calls this before the
     * loader starts.
     */
    public abstract void initAnimContainer(FrameLayout container);

    /**
     * Called from onResult with the same container, right after that container is hidden.
     */
    public abstract void initAnalyzingView(FrameLayout container);

    /**
     * Hook for taps on rows of itemType 0; it does nothing here.
     */
    public void onFloatingDismissed(FileEntry d) {
    }

    /**
     * Rebinds only the first row whose itemType is 2, then tells the theme to refresh. Nothing
     * happens once the fragment is being removed or its activity is gone. With rows of types 5, 1
     * and 2, the loop stops and notifies position 2.
     */
    public final void scrollToRepeatItem() {
        if (isRemoving() || UiUtils.isActivityGone(getActivity())) return;
        int pos = 0;
        for (CategoryItem item : items) {
            if (item.itemType == 2) {
                adapter.notifyItemChanged(pos);
                break;
            }
            pos++;
        }
        AnalyzeHost.state.theme.onRefresh();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireArguments throws if no arguments bundle was set.
        Bundle args = requireArguments();
        analyzePath = args.getString("analyze_path");
        // `finish()` does not stop this method, so it returns here when the path is empty.
        if (TextUtils.isEmpty(analyzePath)) {
            requireActivity().finish();
            return;
        }

        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (floatingView != null) {
            floatingView.createMenu(menu, inflater);
        }
    }

    @Override
    public void onSizeAdded(long addedSize, boolean isFromOrDestDir, FileEntry d) {
        // Size changes come in through the FileEntry listener. The guard drops them once the
        // fragment is detached, and the full refresh is posted to the UI thread so the adapter is
        // only touched there.
        if (!UiUtils.isActivityGone(getActivity()) && isAdded() && !isRemoving()) {
            requireActivity().runOnUiThread(new AnalyzeRunnable(this, 0));
        }
    }

    @Override
    public View onCreateView(LayoutInflater i, ViewGroup p, Bundle s) {
        return i.inflate(R.layout.fa_fragment_storage_analyze, p, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the background analysis if it is still running.
        if (loader != null) loader.cancel();
        if (analysisResult != null) {
            if (analysisResult.root != null) {
                // Undoes the registration made in onResult, so the root entry no longer calls back
                // into this fragment.
                analysisResult.root.listeners.remove(this);
            }
            if (analysisResult.sizeStats != null) {
                // Each tracked file drops the size-stats listener before the list is emptied.
                for (FileEntry f : analysisResult.sizeStats.files) {
                    f.listeners.remove(analysisResult.sizeStats);
                }
                analysisResult.sizeStats.files.clear();
            }
            DuplicateFinder df = analysisResult.duplicates;
            if (df != null) {
                // The cancel flag is set before detaching. The detaching loop holds the
                // DuplicateFinder class monitor, so it does not interleave with other code locked
                // on that class.
                df.cancelled = true;
                synchronized (DuplicateFinder.class) {
                    Iterator<Map.Entry<String, List<FileEntry>>> iter = df.groupsByName.entrySet()
                            .iterator();
                    while (iter.hasNext()) {
                        Map.Entry<String, List<FileEntry>> entry = iter.next();
                        for (FileEntry f : entry.getValue()) {
                            f.listeners.remove(df);
                        }
                    }
                }
                // Clearing the three collections discards the groups gathered so far.
                df.groupsByName.clear();
                df.groupsByHash.clear();
                df.subsets.clear();
            }
        }
    }

    @Override
    public void onResult(AnalysisState state) {
        // The state is stored first because the adapter bindings triggered below read
        // analysisResult.
        analysisResult = state;
        FileEntry mRootEntry = state.root;
        // The contains check keeps the fragment from being registered twice if onResult runs
        // again.
        if (mRootEntry != null && !mRootEntry.listeners.contains(this)) {
            mRootEntry.listeners.add(this);
        }
        // The insert notification starts at 0 and spans the whole list, which matches the data
        // only when items was empty before.
        items.addAll(state.categories);
        adapter.notifyItemRangeInserted(0, items
                .size());

        recyclerView.setVisibility(View.VISIBLE);
        animContainer.setVisibility(View.GONE);
        initAnalyzingView(animContainer);
        tipsView.setVisibility(View.GONE);
        pathView.setVisibility(View.GONE);
        // collectGroups receives a callback that later posts scrollToRepeatItem to the UI thread.
        // A non-null return triggers the same refresh at once.
        if (analysisResult.duplicates.collectGroups(new app.analyze.ResultCallback(this, 0)) != null) {
            scrollToRepeatItem();
        }
        AnalyzeHost.state.theme.onResume();
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        // Every view inflated through this fragment, including the adapter's rows, takes the style
        // from the host theme.
        return LayoutInflater.from(new androidx.appcompat.view.ContextThemeWrapper(requireContext(), AnalyzeHost.state.theme.getThemeRes()));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The open floating view gets the first chance at a menu item. The home item then closes
        // any floating view and is always reported as handled.
        if (floatingView != null) {
            if (floatingView.handleMenuItem(item)) {
                return true;
            }
        }
        if (item.getItemId() == android.R.id.home) {
            closeFloatingView();
            return true;
        }
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        animContainer = view.findViewById(R.id.anim_container);
        tipsView = view.findViewById(R.id.analyzing_tips);
        tipsView.setTextColor(AnalyzeHost.getChartColors().getTextColor(requireContext()));
        recyclerView = view.findViewById(R.id.recyclerview);
        floatingContainer = view.findViewById(R.id.floating_container);

        adapter = new ResultAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setAdapter(adapter);
        AnalyzeHost.getChartColors().applyTo(recyclerView);

        pathView = view.findViewById(R.id.analyzing_path);
        pathView.setText(analyzePath);

        initAnimContainer(animContainer);

        AnalyzeHost.AnalyzeState state = AnalyzeHost.state;
        // Ad content loads only when the host has a selected index, a data source and an enabled
        // theme.
        boolean ad = state.selectedIndex != -1 && state.dataSource != null;
        if (ad && state.theme.isEnabled()) {
            ScanUtils.load(requireContext(), AnalyzeHost.state.dataSource, new AnalyzeItemBase(this));
        }

        // The view can still be created after onCreate asked the activity to finish, so the loader
        // is not started for an empty path.
        if (TextUtils.isEmpty(analyzePath)) {
            return;
        }
        loader = createLoader();
        // The callback is set before the thread starts, so the result is delivered to this
        // fragment's onResult.
        loader.callback = this;
        new Thread(() -> loader.startAnalysis(analyzePath, new DispatchCallback(loader, 19))).start();
    }

    /**
     * Binds items to four row kinds by itemType: 5 is the overview chart, 4 an ad slot, 8 a
     * host-managed ad, and any other value a clickable result row.
     */
    public class ResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        // Outer fragment, used by the click and animation listeners.
        public final AnalyzeFragment fragment = AnalyzeFragment.this;

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            return items.get(position).itemType;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater i = AnalyzeFragment.this.getLayoutInflater();
            if (viewType == 5) {
                return new OverviewViewHolder(
                        i.inflate(R.layout.fa_item_analyze_overview, parent, false));
            } else if (viewType == 4) {
                return new AdViewHolder(
                        i.inflate(R.layout.fa_item_analyze_ad, parent, false));
            } else if (viewType == 8) {
                CustomAdViewHolder holder = new CustomAdViewHolder(
                        i.inflate(R.layout.fa_item_analyze_ad, parent, false));
                // The host theme receives each new container once, at creation, and is asked to
                // fill it for a position in onBindViewHolder.
                AnalyzeHost.state.theme.onAdAttached(holder.adContainer);
                return holder;
            } else {
                return new ResultViewHolder(
                        i.inflate(R.layout.fa_item_analyze_result, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof ResultViewHolder) {
                CategoryItem category = items.get(position);
                ResultViewHolder h = (ResultViewHolder) holder;
                h.titleView.setText(category.title);
                h.subtitleView.setText(category.subtitle);
                h.detailView.setText(category.provider.getTitle());
                // The position is captured at bind time and handed to the floating view when the
                // row is tapped.
                h.itemView.setOnClickListener(
                        new ItemClickListener(this, category, h,
                                position));
            } else if (holder instanceof OverviewViewHolder) {
                OverviewViewHolder h = (OverviewViewHolder) holder;
                // The LiveData is created lazily so getValue has something to read. Until a value
                // is set, the chart is left as it was.
                if (analysisResult.overview == null) {
                    analysisResult.overview = new MutableLiveData<>();
                }
                AnalyzeOverview overview = analysisResult.overview.getValue();
                if (overview != null) {
                    PieChart chart = h.chart;
                    chart.clear();
                    ArrayList<PieEntry> pieEntries = new ArrayList<>();
                    ArrayList<Pair> sliceList;
                    // The slices are copied while holding the list's own monitor, and only the
                    // copy is iterated, so other code that changes the list under that lock cannot
                    // disturb the loop.
                    synchronized (overview.categoryEntries) {
                        sliceList = new ArrayList<>(overview.categoryEntries);
                    }
                    Resources resources = AnalyzeHost.state.context.getResources();
                    String packageName = AnalyzeHost.state.context.getPackageName();
                    // Legend rows are found by generated ids: label1, label2, ... and color1, color2, ...
                    for (int index = 0; index < sliceList.size(); index++) {
                        Pair pair = sliceList.get(index);
                        // Negative values are left out of the pie, but the label id follows the
                        // slice's place in the full list. With values 3, -1 and 5, the chart gets
                        // two slices, label1 and label3 are set, and label2 keeps its old text.
                        if ((Float) pair.first >= 0.0F) {
                            pieEntries.add(new PieEntry(((Float) pair.first).floatValue(), (String) pair.second));
                            int identifier = resources.getIdentifier("label" + (index + 1), "id", packageName);
                            TextView label = (TextView) h.itemView.findViewById(identifier);
                            if (label != null) {
                                label.setText((CharSequence) pair.second);
                            }
                        }
                    }
                    // Colors come from the fixed category palette, not from the slices. Each
                    // palette entry also tints the matching color1, color2, ... swatch, and the
                    // pie applies the colors to its slices in order.
                    int[] colorRes = AnalyzeOverview.categoryColors;
                    PieDataSet dataSet = new PieDataSet(pieEntries, "");
                    int length = colorRes.length;
                    int[] colors = new int[length];
                    for (int index = 0; index < length; index++) {
                        colors[index] = androidx.core.content.ContextCompat.getColor(AnalyzeHost.state.context, colorRes[index]);
                        int identifier = resources.getIdentifier("color" + (index + 1), "id", packageName);
                        ImageView swatch = (ImageView) h.itemView.findViewById(identifier);
                        if (swatch != null) {
                            swatch.setColorFilter(colors[index]);
                        }
                    }
                    ArrayList<Integer> colorList = new ArrayList<>();
                    for (int index = 0; index < length; index++) {
                        colorList.add(Integer.valueOf(colors[index]));
                    }
                    dataSet.setColors(colorList);
                    dataSet.setDrawValues(false);
                    dataSet.setSliceSpace(2.0F);
                    PieData data = new PieData(dataSet);
                    data.setDrawValues(false);
                    chart.setData(data);
                    double percent = 0.0;
                    try {
                        StatFs fs = new StatFs(Environment.getExternalStorageDirectory().getPath());
                        // With 4096-byte blocks, 1000 blocks and 250 available, total is
                        // 4,096,000, used is 3,072,000 and percent is 75. Integer division drops
                        // any fraction, and a zero total throws and is caught.
                        long total = fs.getBlockSizeLong() * fs.getBlockCountLong();
                        long used = total - fs.getBlockSizeLong() * fs.getAvailableBlocksLong();
                        percent = used * 100L / (fs.getBlockSizeLong() * fs.getBlockCountLong());
                    } catch (Exception e) {
                        // usage stays at 0%
                    }
                    chart.setCenterText((int) percent + "%");
                    chart.getLegend().setEnabled(false);
                    chart.setDescription(null);
                    chart.setDrawEntryLabels(false);
                    chart.setTouchEnabled(false);
                    chart.animateX(800);
                }
            } else if (holder instanceof AdViewHolder) {
                AdViewHolder h = (AdViewHolder) holder;
                // Padding and visibility follow whether anything has been placed in the ad
                // container. An empty container collapses with zero padding; a filled one is shown
                // with half the content padding.
                int itemPaddingHalf = AttrUtils.resolveDimension(h.adContainer.getContext(),
                        R.attr.analyzer_content_padding_half);
                if (h.adContainer.getChildCount() == 0) {
                    h.setItemPadding(0);
                    if (h.adContainer.getVisibility() != View.GONE) {
                        h.adContainer.setVisibility(View.GONE);
                    }
                } else {
                    h.setItemPadding(itemPaddingHalf);
                    if (h.adContainer.getVisibility() != View.VISIBLE) {
                        h.adContainer.setVisibility(View.VISIBLE);
                    }
                }
            } else if (holder instanceof CustomAdViewHolder) {
                CustomAdViewHolder h = (CustomAdViewHolder) holder;
                AnalyzeHost.state.theme.onBindItem(h.adContainer, position);
            }
        }

        public AnalyzeItemView getFloatingView(Context context,
                                               Class<? extends AnalyzeItemView> clazz) {
            // Floating views are built by reflection, so each class needs a public constructor
            // that takes a Context; any failure is rethrown unchecked.
            AnalyzeItemView view = floatingViews.get(clazz);
            if (view == null) {
                try {
                    Constructor<? extends AnalyzeItemView> constructor = clazz
                            .getConstructor(Context.class);
                    view = constructor.newInstance(context);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                floatingViews.put(clazz, view);
            }
            return view;
        }
    }
}
