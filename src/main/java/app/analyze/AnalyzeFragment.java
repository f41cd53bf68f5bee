package app.analyze;

import android.animation.ObjectAnimator;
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

import androidx.fragment.app.m_2;
import androidx.lifecycle.u_2;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.analysis.FileAnalyzer;
import app.analysis.RepeatFileAnalyzer;
import app.analyze2.AnalysisState;
import app.analyze2.AnalyzeOverview;
import app.analyze2.CategoryItem;
import app.analyze2.DuplicateFinder;
import app.files.FileEntry;
import app.holder.AdViewHolder;
import app.holder.CustomAdViewHolder;
import app.holder.OverviewViewHolder;
import app.holder.ResultViewHolder;
import app.scan.ScanUtils;
import app.tasks.SwitchRunnable;
import app.theme.RecyclerUtils;
import app.util.AttrUtils;

import analyzer.ui.AnalyzeItemView;

import com.github.mikephil.charting.charts.PieChart;
import com.velvonor.file.explorer.R;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Storage-analysis screen. It starts the loader, lists the categories and hosts at most one
 * floating detail view.
 */
public abstract class AnalyzeFragment extends m_2 implements FileAnalyzer.ResultCallback, FileEntry.FileListener {
    public static final int ZERO_FLAG = 0;
    public String analyzePath;
    public FrameLayout animContainer;
    public FrameLayout floatingContainer;
    public TextView pathView;
    public RecyclerView recyclerView;
    public TextView tipsView;
    public ResultAdapter adapter;
    public FileAnalyzer loader;
    public AnalysisState analysisResult;
    public final List<CategoryItem> items = new ArrayList<>();
    public final Map<Class<? extends AnalyzeItemView>, AnalyzeItemView> floatingViews = new HashMap<>();
    public AnalyzeItemView floatingView;

    public FileAnalyzer createLoader() {
        return new RepeatFileAnalyzer();
    }

    /**
     * Returns false when no floating view is set. Otherwise the close listener runs.
     */
    public boolean closeFloatingView() {
        if (floatingView != null) {
            floatingView.getCloseListener().onClose();
            return true;
        }
        return false;
    }

    public abstract void initAnimContainer(FrameLayout container);

    public abstract void initAnalyzingView(FrameLayout container);

    public void onFloatingDismissed(FileEntry d) {
    }

    /**
     * Scrolls to the first type-2 row, which is the repeat-file category. `onRefresh` fires even
     * when no such row exists, but not after the early return.
     */
    public final void scrollToRepeatItem() {
        if (O || AttrUtils.isNightMode(w())) return;
        int pos = 0;
        for (CategoryItem item : items) {
            if (item.itemType == 2) {
                adapter.h(pos);
                break;
            }
            pos++;
        }
        AnalyzeHost.state.theme.onRefresh();
    }

    @Override
    public void c0(Bundle savedInstanceState) {
        super.c0(savedInstanceState);
        Bundle args = A0();
        analyzePath = args.getString("analyze_path");
        // `finish()` does not stop this method, so `I0(true)` still runs with an empty path.
        if (TextUtils.isEmpty(analyzePath)) {
            z0().finish();
        }

        I0(true);
    }

    @Override
    public void d0(Menu menu, MenuInflater inflater) {
        // Menu items come only from the open floating view.
        if (floatingView != null) {
            floatingView.createMenu(menu, inflater);
        }
    }

    @Override
    public void onSizeAdded(long addedSize, boolean isFromOrDestDir, FileEntry d) {
        // Work goes through `runOnUiThread`, so this listener can be called from any thread.
        if (!AttrUtils.isNightMode(w()) && V() && !O) {
            z0().runOnUiThread(new AnalyzeRunnable(this, 0));
        }
    }

    @Override
    public View e0(LayoutInflater i, ViewGroup p, Bundle s) {
        return i.inflate(R.layout.fa_fragment_storage_analyze, p, false);
    }

    /**
     * Teardown: stops the loader and detaches this fragment and the collectors from every entry,
     * so no callback reaches a destroyed view.
     */
    @Override
    public void f0() {
        S = true;
        if (loader != null) loader.cancel();
        if (analysisResult != null) {
            if (analysisResult.rootEntry != null) {
                analysisResult.rootEntry.listeners.remove(this);
            }
            if (analysisResult.sizeCollector != null) {
                for (FileEntry f : analysisResult.sizeCollector.files) {
                    f.listeners.remove(analysisResult.sizeCollector);
                }
                analysisResult.sizeCollector.files.clear();
            }
            DuplicateFinder df = analysisResult.duplicateFinder;
            if (df != null) {
                // Set before the cleanup so the finder can see the cancellation while the maps are
                // emptied.
                df.cancelled = true;
                // `groupsByName` is walked under the `DuplicateFinder.class` lock. Code changing
                // that map concurrently must hold the same lock.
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
                df.groupsByName.clear();
                df.sizeGroups.clear();
                df.resultGroups.clear();
                df.scannedFiles.clear();
            }
        }
    }

    @Override
    public void onResult(AnalysisState state) {
        // `state.duplicateFinder` must be non-null, because it is dereferenced below without a
        // check.
        analysisResult = state;
        FileEntry mRootEntry = state.rootEntry;
        // The `contains` check keeps a repeated result from registering twice and getting double
        // notifications.
        if (mRootEntry != null && !mRootEntry.listeners.contains(this)) {
            mRootEntry.listeners.add(this);
        }
        // Appends without clearing, so a second result would duplicate every row.
        items.addAll(state.categories);
        adapter.a.e(0, items
                .size());

        recyclerView.setVisibility(View.VISIBLE);
        animContainer.setVisibility(View.GONE);
        initAnalyzingView(animContainer);
        tipsView.setVisibility(View.GONE);
        pathView.setVisibility(View.GONE);
        // A non-null return means the groups are ready, so it scrolls now. Otherwise
        // `ResultCallback` kind 0 schedules the scroll later.
        if (analysisResult.duplicateFinder.collectGroups(new app.analyze.ResultCallback(this, 0)) != null) {
            scrollToRepeatItem();
        }
        AnalyzeHost.state.theme.onResume();
    }

    @Override
    public LayoutInflater i0(Bundle savedInstanceState) {
        // Every view in this fragment is inflated with the theme's style.
        return LayoutInflater.from(new j.c_2(B0(), AnalyzeHost.state.theme.getThemeRes()));
    }

    @Override
    public boolean k0(MenuItem item) {
        // The floating view gets first chance at a menu item. Home is consumed even when no
        // floating view is open.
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
    public void r0(View view, Bundle savedInstanceState) {
        animContainer = view.findViewById(R.id.anim_container);
        tipsView = view.findViewById(R.id.analyzing_tips);
        tipsView.setTextColor(AnalyzeHost.getChartColors().getTextColor(z()));
        recyclerView = view.findViewById(R.id.recyclerview);
        floatingContainer = view.findViewById(R.id.floating_container);

        adapter = new ResultAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(B0()));
        recyclerView.setAdapter(adapter);
        RecyclerUtils.applyChartTheme(recyclerView, AnalyzeHost.getChartColors());

        pathView = view.findViewById(R.id.analyzing_path);
        pathView.setText(analyzePath);

        initAnimContainer(animContainer);

        // Ads load only when an index is selected, a data source is set and the theme is enabled.
        AnalyzeHost.AnalyzeState state = AnalyzeHost.state;
        boolean ad = state.selectedIndex != -1 && state.dataSource != null;
        if (ad && state.theme.isEnabled()) {
            ScanUtils.load(B0(), AnalyzeHost.state.dataSource, new AnalyzeItemBase(this));
        }

        loader = createLoader();
        // The callback is set before the thread starts, so an early result is not lost.
        loader.callback = this;
        new Thread(new SwitchRunnable(loader, analyzePath, 16)).start();
    }

    /**
     * Row view types are the items' `itemType` values: 5 overview, 4 ad, 8 custom ad, anything
     * else a result row.
     */
    public class ResultAdapter extends RecyclerView.g_2<RecyclerView.e0_2> {
        // Outer fragment, used by the click and animation listeners.
        public final AnalyzeFragment fragment = AnalyzeFragment.this;

        @Override
        public int d() {
            return items.size();
        }

        @Override
        public int f(int position) {
            return items.get(position).itemType;
        }

        @Override
        public RecyclerView.e0_2 n(ViewGroup parent, int viewType) {
            LayoutInflater i = AnalyzeFragment.this.G();
            if (viewType == 5) {
                return new OverviewViewHolder(
                        i.inflate(R.layout.fa_item_analyze_overview, parent, false));
            } else if (viewType == 4) {
                return new AdViewHolder(
                        i.inflate(R.layout.fa_item_analyze_ad, parent, false));
            } else if (viewType == 8) {
                CustomAdViewHolder holder = new CustomAdViewHolder(
                        i.inflate(R.layout.fa_item_analyze_ad, parent, false));
                // Custom ad containers go to the theme once, when the holder is created. Binding
                // calls `onBindItem`.
                AnalyzeHost.state.theme.onAdAttached(holder.adContainer);
                return holder;
            } else {
                return new ResultViewHolder(
                        i.inflate(R.layout.fa_item_analyze_result, parent, false));
            }
        }

        @Override
        public void l(RecyclerView.e0_2 holder, int position) {
            if (holder instanceof ResultViewHolder) {
                CategoryItem category = items.get(position);
                ResultViewHolder h = (ResultViewHolder) holder;
                h.titleView.setText(category.title);
                h.subtitleView.setText(category.subtitle);
                h.detailView.setText(category.node.isAllChecked());
                h.o.setOnClickListener(
                        new ItemClickListener(this, category, h,
                                position));
            } else if (holder instanceof OverviewViewHolder) {
                OverviewViewHolder h = (OverviewViewHolder) holder;
                // The overview holder is created on demand. If it has no value yet, the chart
                // stays empty.
                if (analysisResult.overview == null) {
                    analysisResult.overview = new u_2<>();
                }
                AnalyzeOverview overview = analysisResult.overview.d();
                if (overview != null) {
                    PieChart chart = h.chart;
                    chart.p = null;
                    chart.N = false;
                    chart.O = null;
                    chart.B.q = null;
                    chart.invalidate();
                    ArrayList<l4.h_2> pieEntries = new ArrayList<>();
                    ArrayList<Pair> sliceList;
                    // `slices` is copied under its own monitor. Writers must lock the same list.
                    synchronized (overview.slices) {
                        sliceList = new ArrayList<>(overview.slices);
                    }
                    Resources resources = AnalyzeHost.state.context.getResources();
                    String packageName = AnalyzeHost.state.context.getPackageName();
                    // Legend rows are found by generated ids: label1, label2, ... and color1, color2, ...
                    for (int index = 0; index < sliceList.size(); index++) {
                        Pair pair = sliceList.get(index);
                        // Negative slices are skipped, but labels keep the slice index. For slices
                        // (30,A), (-1,B), (20,C) the chart gets A and C, label1 and label3 are
                        // set, and label2 is left unchanged.
                        if ((Float) pair.first >= 0.0F) {
                            pieEntries.add(new l4.h_2(((Float) pair.first).floatValue(), (String) pair.second));
                            int identifier = resources.getIdentifier("label" + (index + 1), "id", packageName);
                            TextView label = (TextView) h.o.findViewById(identifier);
                            if (label != null) {
                                label.setText((CharSequence) pair.second);
                            }
                        }
                    }
                    // Swatches follow `COLOR_RES`, not the slice count. All colors are applied
                    // even when fewer slices are drawn.
                    int[] colorRes = AnalyzeOverview.COLOR_RES;
                    l4.g_2 dataSet = new l4.g_2(pieEntries, "");
                    int length = colorRes.length;
                    int[] colors = new int[length];
                    for (int index = 0; index < length; index++) {
                        colors[index] = a0.b_2.b(AnalyzeHost.state.context, colorRes[index]);
                        int identifier = resources.getIdentifier("color" + (index + 1), "id", packageName);
                        ImageView swatch = (ImageView) h.o.findViewById(identifier);
                        if (swatch != null) {
                            swatch.setColorFilter(colors[index]);
                        }
                    }
                    ArrayList<Integer> colorList = new ArrayList<>();
                    for (int index = 0; index < length; index++) {
                        colorList.add(Integer.valueOf(colors[index]));
                    }
                    dataSet.a = colorList;
                    dataSet.j = false;
                    dataSet.i0(2.0F);
                    l4.f_2 data = new l4.f_2();
                    data.i.clear();
                    data.i.add(dataSet);
                    data.f();
                    for (Iterator iterator = data.i.iterator(); iterator.hasNext(); ) {
                        o4.d_2 set = (o4.d_2) iterator.next();
                        set.S(false);
                    }
                    chart.setData(data);
                    // Used space in whole percent with integer division. With 64 GB total and 16
                    // GB free: 48 × 100 / 64 = 75. A zero block count throws, and the catch leaves
                    // 0%.
                    double percent = 0.0;
                    try {
                        StatFs fs = new StatFs(Environment.getExternalStorageDirectory().getPath());
                        long total = fs.getBlockSizeLong() * fs.getBlockCountLong();
                        long used = total - fs.getBlockSizeLong() * fs.getAvailableBlocksLong();
                        percent = used * 100L / (fs.getBlockSizeLong() * fs.getBlockCountLong());
                    } catch (Exception e) {
                        // usage stays at 0%
                    }
                    chart.setCenterText((int) percent + "%");
                    chart.getLegend().a = false;
                    chart.setDescription(null);
                    chart.setDrawEntryLabels(false);
                    chart.setTouchEnabled(false);
                    i4.a_2 chartAnimator = chart.I;
                    i4.b_2.c_2 easing = i4.b_2.a;
                    // Reveals the chart by animating `phaseX` from 0 to 1 over 800 ms.
                    ObjectAnimator animator = ObjectAnimator.ofFloat(chartAnimator, "phaseX", new float[]{0.0F, 1.0F});
                    animator.setInterpolator(easing);
                    animator.setDuration(800);
                    animator.addUpdateListener(chartAnimator.a);
                    animator.start();
                }
            } else if (holder instanceof AdViewHolder) {
                AdViewHolder h = (AdViewHolder) holder;
                int itemPaddingHalf = AttrUtils.resolveAttr(h.adContainer.getContext(),
                        R.attr.analyzer_content_padding_half);
                // An empty ad container is hidden with zero padding. Otherwise it shows with half
                // padding. Visibility is only changed when it differs.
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

        /**
         * One instance per class, created with the first context passed in. The class needs a
         * public (`Context`) constructor, or this throws a `RuntimeException`.
         */
        public AnalyzeItemView getFloatingView(Context context,
                                               Class<? extends AnalyzeItemView> clazz) {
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
