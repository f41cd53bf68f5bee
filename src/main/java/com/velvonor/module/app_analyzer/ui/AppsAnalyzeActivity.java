/*
 * Screen that runs an app analysis and lists the results. The analysis type comes from the "type"
 * intent extra or from the spinner position. Each start launches an AppsAnalyzeTask on a new
 * thread, guarded by the analyzing flag, and the spinner is disabled while it runs. The adapter
 * reads analyzeResult, a pair of result items and AnalyzeStats. It maps item type -1 to an ad
 * holder, 0 to a stats header, and every other type to a result row. Back and the Up button first
 * close any open details view before leaving.
 */
package com.velvonor.module.app_analyzer.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.velvonor.file.explorer.R;


import java.util.List;

import analysis.AnalyzeStats;
import analysis.AnalyzerModule;
import clicks.ResultClickListener;
import app.files.FileUtils;
import results.AdHolder;
import results.DetailsPanel;
import results.ResultHeadHolder;
import results.ResultHolder;
import results.ResultItem;
import ads.AdHelper;
import android.util.Pair;
import app.recycler.RecyclerUtils;
import app.styling.StyleProvider;

public class AppsAnalyzeActivity extends AppCompatActivity {

    public static final int DEFAULT_VALUE;

    static {
        DEFAULT_VALUE = 0;
    }

    public Pair<List<ResultItem>, AnalyzeStats> analyzeResult;
    /**
     * Used when the intent carries no "type" extra. It doubles as the spinner position.
     */
    public int analyzeType = 2;
    public FrameLayout detailsContainer;
    public Spinner typeSpinner;
    public AppsAdapter adapter;
    public RecyclerView recyclerView;
    public View loadingContainer;
    public DetailsPanel detailsPanel;
    /**
     * Lets the inner adapter reach the activity instance.
     */
    public AppsAnalyzeActivity activity = this;

    public final StyleProvider themeHelper = AnalyzerModule.host.getThemeHelper();
    /**
     * While this is true, startAnalyze does nothing, so the spinner callback and onCreate cannot
     * start a second task.
     */
    public boolean analyzing = false;

    public TextView progressText;

    /**
     * Starts the screen with the analysis type passed as the "type" extra, which onCreate reads
     * back.
     */
    public static void start(Context context, int type) {
        Intent intent = new Intent(context, AppsAnalyzeActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    public final void startAnalyze() {
        if (analyzing) return;
        analyzing = true;
        typeSpinner.setEnabled(false);
        new Thread(new AppsAnalyzeTask(this, analyzeType)).start();
    }

    @Override
    public void onBackPressed() {
        // An open details view is closed first, so one Back press clears it without leaving the
        // screen.
        if (detailsContainer.getChildCount() != 0) {
            detailsContainer.removeAllViews();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that views created afterward pick it up.
        setTheme(AnalyzerModule.host.getThemeRes());
        super.onCreate(savedInstanceState);
        AnalyzerModule.host.onActivityCreated(this);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setContentView(R.layout.appa_activity_apps_analyze);
        detailsContainer = findViewById(R.id.details_container);
        analyzeType = getIntent().getIntExtra("type", analyzeType);
        typeSpinner = findViewById(R.id.spinner);
        // If the spinner reports its first selection after onCreate, the analyzing flag set by the
        // startAnalyze call below turns the repeat call into a no-op.
        typeSpinner.setSelection(analyzeType);
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner position is used directly as the analysis type, so the spinner
                // entries must be in type order.
                analyzeType = position;
                startAnalyze();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        progressText = findViewById(R.id.tv_progress);
        progressText.setTextColor(themeHelper.getAccentColor(this));
        loadingContainer = findViewById(R.id.loading_container);
        ProgressBar progressBar = findViewById(R.id.progressBar);
        RecyclerUtils.tintProgressBar(progressBar, themeHelper);
        recyclerView = findViewById(R.id.recycler_view);
        RecyclerUtils.applyTheme(recyclerView, themeHelper);
        adapter = new AppsAdapter();
        recyclerView.setAdapter(adapter);
        startAnalyze();
        AnalyzerModule.Host theme = AnalyzerModule.host;
        // When the host asks for the prompt, it is recorded as shown and an ad is loaded whose
        // messages go back to the host.
        if (theme.shouldShowPrompt()) {
            theme.onPromptShown();
            AdHelper.load(this, theme.getPromptConfig(), new AnalyzeLogView(this, theme));
        }
        AnalyzerModule.host.onPageCreated();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow follows the same path as Back, so it also closes the details view first.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public class AppsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public LayoutInflater inflater;

        public AppsAdapter() {
            inflater = LayoutInflater.from(activity);
        }

        public AppsAnalyzeActivity getActivity() {
            return activity;
        }

        @Override
        public int getItemViewType(int position) {
            // The view type is the result item's own type, which onCreateViewHolder turns into a
            // holder. This is only called when getItemCount is above zero, so analyzeResult is set
            // by then.
            return analyzeResult.first.get(position).type;
        }

        @Override
        public int getItemCount() {
            // Until a result arrives, the list is empty.
            return analyzeResult == null ? 0 : analyzeResult.first.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ResultItem d = analyzeResult.first.get(position);
            if (holder instanceof ResultHolder) {
                ResultHolder resultHolder = (ResultHolder) holder;
                // Types 1 to 6 set a fixed title and short description before binding. Any other
                // type binds nothing but still gets the click listener.
                switch (d.type) {
                    case 1:
                        resultHolder.titleText.setText(R.string.appa_target_sdk);
                        resultHolder.descriptionText.setText(R.string.appa_target_sdk_description_short);
                        resultHolder.bind(d);
                        break;
                    case 2:
                        resultHolder.titleText.setText(R.string.appa_min_sdk);
                        resultHolder.descriptionText.setText(R.string.appa_min_sdk_description_short);
                        resultHolder.bind(d);
                        break;
                    case 3:
                        resultHolder.titleText.setText(R.string.appa_native_lib);
                        resultHolder.descriptionText.setText(R.string.appa_native_lib_description_short);
                        resultHolder.bind(d);
                        break;
                    case 4:
                        resultHolder.titleText.setText(R.string.appa_app_installer);
                        resultHolder.descriptionText.setText(R.string.appa_installer_description_short);
                        resultHolder.bind(d);
                        break;
                    case 5:
                        resultHolder.titleText.setText(R.string.appa_install_loc);
                        resultHolder.descriptionText.setText(R.string.appa_install_loc_description_short);
                        resultHolder.bind(d);
                        break;
                    case 6:
                        resultHolder.titleText.setText(R.string.appa_sign_algorithm);
                        resultHolder.descriptionText.setText(R.string.appa_sign_algorithm_description_short);
                        resultHolder.bind(d);
                        break;
                    default:
                        break;
                }
                holder.itemView.setOnClickListener(new ResultClickListener(this, d, 1));
            } else if (holder instanceof ResultHeadHolder) {
                ResultHeadHolder headHolder = (ResultHeadHolder) holder;
                // The header row takes all its figures from the stats half of the result pair,
                // with the total size formatted by FileUtils.
                AnalyzeStats stats = analyzeResult.second;
                String appsCount = headHolder.context.getString(R.string.appa_apps_count, Integer.valueOf(stats.appCount));
                headHolder.appsCountText.setText(appsCount);
                headHolder.userCountText.setText(String.valueOf(stats.userCount));
                headHolder.systemCountText.setText(String.valueOf(stats.systemCount));
                headHolder.enabledCountText.setText(String.valueOf(stats.enabledCount));
                headHolder.disabledCountText.setText(String.valueOf(stats.disabledCount));
                headHolder.sizeText.setText(FileUtils.formatSize(stats.totalSize));
            } else if (holder instanceof AdHolder) {
                // the ad container has nothing to bind
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // -1 and 0 are the ad and header types. Every other value gets the shared result row
            // layout.
            if (viewType == -1) {
                return new AdHolder(inflater.inflate(R.layout.appa_item_app_ana_ad_container, parent, false));
            } else if (viewType == 0) {
                return new ResultHeadHolder(inflater.inflate(R.layout.appa_item_apps_analyze_result_head, parent, false));
            } else {
                int itemType = ResultHolder.ITEM_TYPE;
                return new ResultHolder(inflater.inflate(R.layout.appa_item_apps_analyze_result, parent, false));
            }
        }
    }
}
