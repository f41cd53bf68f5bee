/*
 * Drives the storage cleaner's two closing screens on a StorageCleanFragment, with mode picking
 * which one. Mode 0 plays the after-cleaning transition: the cleaning image fades out, the finish
 * image and a message carrying the freed size fade in, and a CleanerTask is queued 100 ms later.
 * Any other mode runs when scanning ends: it stores the clean time, then either shows a clean-disk
 * state with a trophy animation and close button or fills the result list and a title showing the
 * junk size. Both modes do nothing while the fragment reports an invalid state, and any missing
 * view ends in an exception.
 */
package app.folder;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.clean.CleanResultAdapter;
import app.files.FileUtils;
import app.prefs.AppSettings;
import app.ref.SizeHolder;
import kotlin.jvm.internal.Intrinsics;

import com.airbnb.lottie.LottieAnimationView;
import com.velvonor.file.explorer.R;

import java.util.Arrays;
import java.util.List;

public final class JunkResultUpdater implements Runnable {
    public final StorageCleanFragment owner;
    /**
     * 0 selects the after-cleaning animation; any other value selects the scan-result display.
     */
    public final int mode;
    /**
     * Byte total formatted into the on-screen text; it is read when run executes, not when this
     * object is built.
     */
    public final SizeHolder totalSize;

    public final void run() {
        switch (this.mode) {
            case 0:
                StorageCleanFragment storageCleanFragment2 = this.owner;
                SizeHolder sizeHolder = this.totalSize;
                Intrinsics.checkNotNullParameter(storageCleanFragment2, "this$0");
                Intrinsics.checkNotNullParameter(sizeHolder, "$totalSize");
                // A fragment in an invalid state skips the whole transition, so none of its views
                // are touched.
                if (!storageCleanFragment2.isStateInvalid()) {
                    ImageView imageView = storageCleanFragment2.lottieCleaning;
                    // The null check followed by throwUninitializedPropertyAccessException is how
                    // an unset lateinit view is reported; every such branch below throws, so a
                    // missing view aborts all remaining steps.
                    if (imageView == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("lottieAnimationCleaning");
                        throw null;
                    }
                    // The cleaning image fades out over 180 ms while the finish image, set up
                    // below, fades in over 220 ms, so the two fades overlap.
                    imageView.animate().alpha(0.0f).setDuration(180).start();
                    ImageView imageView2 = storageCleanFragment2.lottieFinish;
                    if (imageView2 != null) {
                        // Alpha is set to 0 before making the view visible, so
                        // it fades in instead of popping up.
                        imageView2.setAlpha(0.0f);
                        imageView2.setVisibility(View.VISIBLE);
                        // formatSize turns the byte count into display text that is both inserted
                        // into the message and searched for again below.
                        String formatSize = FileUtils.formatSize(sizeHolder.size);
                        String cleanedText = storageCleanFragment2.getString(R.string.trash_has_been_cleaned, formatSize);
                        Intrinsics.checkNotNullExpressionValue(cleanedText, "getString(R.string.trash_has_been_cleaned, size)");
                        TextView textView = storageCleanFragment2.tvCleaned;
                        if (textView != null) {
                            SpannableString spannableString = new SpannableString(cleanedText);
                            // The red span covers the first place the size text occurs in the
                            // message, e.g. a size of "35 MB" found at index 6 spans 6 to 11; this
                            // relies on the resolved string containing the size text unchanged.
                            int indexOf = cleanedText.indexOf(formatSize);
                            // SPAN_INCLUSIVE_EXCLUSIVE extends the colour to text inserted at the
                            // span's start but not at its end.
                            spannableString.setSpan(new ForegroundColorSpan(Color.RED), indexOf, formatSize.length() + indexOf, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                            textView.setText(spannableString);
                            TextView textView2 = storageCleanFragment2.tvCleaned;
                            if (textView2 != null) {
                                // Alpha 0 is set after the text is assigned so the message starts
                                // hidden and the 240 ms fade below brings it in.
                                textView2.setAlpha(0.0f);
                                TextView textView3 = storageCleanFragment2.tvCleaned;
                                if (textView3 != null) {
                                    // At 240 ms this is the longest of the fades started together
                                    // here, so the message is the last to reach full opacity.
                                    textView3.animate().alpha(1.0f).setDuration(240).start();
                                    TextView textView4 = storageCleanFragment2.tvCleaning;
                                    if (textView4 != null) {
                                        // The cleaning label fades out in 100 ms; a
                                        // CleaningTextHider built with this fragment receives the
                                        // animation callbacks.
                                        textView4.animate().alpha(0.0f).setDuration(100).setListener(new CleaningTextHider(storageCleanFragment2)).start();
                                        ImageView imageView3 = storageCleanFragment2.lottieFinish;
                                        if (imageView3 != null) {
                                            imageView3.animate().alpha(1.0f).setDuration(220).start();
                                            ImageView imageView4 = storageCleanFragment2.lottieFinish;
                                            if (imageView4 != null) {
                                                // CleanerTask mode 1 is posted on the finish image's
                                                // queue 100 ms after these animations start, so it
                                                // runs while the 220 ms and 240 ms fades are still
                                                // in progress.
                                                imageView4.postDelayed(new CleanerTask(storageCleanFragment2, 1), 100);
                                                return;
                                            } else {
                                                Intrinsics.throwUninitializedPropertyAccessException("lottieAnimationFinish");
                                                throw null;
                                            }
                                        } else {
                                            Intrinsics.throwUninitializedPropertyAccessException("lottieAnimationFinish");
                                            throw null;
                                        }
                                    } else {
                                        Intrinsics.throwUninitializedPropertyAccessException("tvCleaning");
                                        throw null;
                                    }
                                } else {
                                    Intrinsics.throwUninitializedPropertyAccessException("tvCleaned");
                                    throw null;
                                }
                            } else {
                                Intrinsics.throwUninitializedPropertyAccessException("tvCleaned");
                                throw null;
                            }
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("tvCleaned");
                            throw null;
                        }
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("lottieAnimationFinish");
                        throw null;
                    }
                } else {
                    return;
                }
            // Scan-finished path, reached for every mode other than 0.
            default:
                StorageCleanFragment storageCleanFragment = this.owner;
                SizeHolder sizeHolder2 = this.totalSize;
                Intrinsics.checkNotNullParameter(storageCleanFragment, "this$0");
                Intrinsics.checkNotNullParameter(sizeHolder2, "$totalCount");
                if (!storageCleanFragment.isStateInvalid()) {
                    Context appContext = AppSettings.appContext;
                    // last_clean_time is written before the result is inspected, so it is stored
                    // whether or not any junk was found.
                    AppSettings.setLongPref("last_clean_time", System.currentTimeMillis());
                    // The size is read once here and reused for the title text below.
                    long junkSize = sizeHolder2.size;
                    // No collected rows means nothing to clean; this branch switches to the
                    // clean-disk layout and returns without building an adapter.
                    if (storageCleanFragment.items.isEmpty()) {
                        if (!storageCleanFragment.isStateInvalid()) {
                            TextView textView5 = storageCleanFragment.tvCleanTips;
                            if (textView5 != null) {
                                // The tips line is hidden and the size title is reused for the
                                // disk-is-clean message, set in 16 sp bold italic.
                                textView5.setVisibility(View.GONE);
                                TextView textView6 = storageCleanFragment.tvResultTitleSize;
                                if (textView6 != null) {
                                    textView6.setText(storageCleanFragment.getString(R.string.disk_is_clean));
                                    textView6.setTypeface(Typeface.DEFAULT, Typeface.BOLD_ITALIC);
                                    textView6.setTextSize(16.0f);
                                    TextView textView7 = storageCleanFragment.tvConfirmButton;
                                    if (textView7 != null) {
                                        // The confirm button becomes a close button whose click
                                        // handler is CloseClickListener mode 1 on this fragment.
                                        textView7.setText(R.string.close);
                                        textView7.setOnClickListener(new CloseClickListener(storageCleanFragment, 1));
                                        LottieAnimationView lottieAnimationView = storageCleanFragment.lottieEmpty;
                                        if (lottieAnimationView == null) {
                                            Intrinsics.throwUninitializedPropertyAccessException("lottieAnimEmpty");
                                            throw null;
                                        }
                                        // The trophy animation is loaded from its asset path, made
                                        // visible, and then started through post on a later pass
                                        // of the view's queue.
                                        lottieAnimationView.setAnimation("lottie/trophy.json");
                                        lottieAnimationView.setVisibility(View.VISIBLE);
                                        lottieAnimationView.post(lottieAnimationView::playAnimation);
                                        View view = storageCleanFragment.scanningLayout;
                                        if (view != null) {
                                            // Both branches end with the same reveal: the scanning
                                            // layout is removed from layout and the result layout
                                            // starts transparent at 110% scale, then animates to
                                            // full opacity and 100% scale with the default
                                            // duration.
                                            view.setVisibility(View.GONE);
                                            View view2 = storageCleanFragment.scanResultLayout;
                                            if (view2 != null) {
                                                view2.setAlpha(0.0f);
                                                view2.setScaleX(1.1f);
                                                view2.setScaleY(1.1f);
                                                view2.setVisibility(View.VISIBLE);
                                                view2.animate().alpha(1.0f).scaleX(1.0f).scaleY(1.0f).start();
                                                return;
                                            }
                                            Intrinsics.throwUninitializedPropertyAccessException("scanResultLayout");
                                            throw null;
                                        }
                                        Intrinsics.throwUninitializedPropertyAccessException("scanningLayout");
                                        throw null;
                                    }
                                    Intrinsics.throwUninitializedPropertyAccessException("btnClean");
                                    throw null;
                                }
                                Intrinsics.throwUninitializedPropertyAccessException("tvResultSizeTitle");
                                throw null;
                            }
                            Intrinsics.throwUninitializedPropertyAccessException("tvCleanTips");
                            throw null;
                        }
                        return;
                    }
                    // Non-empty result: a fresh CleanResultAdapter is built each time this runs
                    // and attached to the RecyclerView with a vertical LinearLayoutManager.
                    Context context = storageCleanFragment.getContext();
                    RecyclerView recyclerView = storageCleanFragment.recyclerView;
                    if (recyclerView != null) {
                        storageCleanFragment.adapter = new CleanResultAdapter(context, recyclerView);
                        RecyclerView recyclerView2 = storageCleanFragment.recyclerView;
                        if (recyclerView2 != null) {
                            CleanResultAdapter cleanResultAdapter = storageCleanFragment.adapter;
                            if (cleanResultAdapter == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("adapter");
                                throw null;
                            }
                            recyclerView2.setAdapter(cleanResultAdapter);
                            RecyclerView recyclerView3 = storageCleanFragment.recyclerView;
                            if (recyclerView3 != null) {
                                recyclerView3.setLayoutManager(new LinearLayoutManager(storageCleanFragment.getContext()));
                                CleanResultAdapter cleanResultAdapter2 = storageCleanFragment.adapter;
                                if (cleanResultAdapter2 != null) {
                                    List list = storageCleanFragment.items;
                                    // The adapter's items field is assigned the fragment's own
                                    // list, so the adapter and the fragment share one list.
                                    cleanResultAdapter2.items = list;
                                    // items was found non-empty above, so this test passes here
                                    // and the full refresh runs.
                                    if (list != null && (!list.isEmpty())) {
                                        cleanResultAdapter2.notifyDataSetChanged();
                                    }
                                    // The title is the template filled with the formatted junk
                                    // size; String.format receives exactly one argument.
                                    SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
                                    String formatSize2 = FileUtils.formatSize(junkSize);
                                    String template = storageCleanFragment.getString(R.string.junk_scan_result_template);
                                    Intrinsics.checkNotNullExpressionValue(template, "getString(R.string.junk_scan_result_template)");
                                    String format = String.format(template, Arrays.copyOf(new Object[]{formatSize2}, 1));
                                    Intrinsics.checkNotNullExpressionValue(format, "format(this, *args)");
                                    spannableStringBuilder.append((CharSequence) format);
                                    // The size text in the title is enlarged 2x and made bold
                                    // italic. With
                                    // "1.2 GB" at offset 6, both spans cover 6 to 12.
                                    spannableStringBuilder.setSpan(new RelativeSizeSpan(2.0f), format.indexOf(formatSize2), formatSize2.length() + format.indexOf(formatSize2), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    // BOLD_ITALIC matches the style of the clean-disk message and
                                    // covers the same range as the size span above.
                                    spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), format.indexOf(formatSize2), formatSize2.length() + format.indexOf(formatSize2), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    TextView textView8 = storageCleanFragment.tvResultTitleSize;
                                    if (textView8 != null) {
                                        textView8.setText(spannableStringBuilder);
                                        View view3 = storageCleanFragment.scanningLayout;
                                        if (view3 != null) {
                                            view3.setVisibility(View.GONE);
                                            View view4 = storageCleanFragment.scanResultLayout;
                                            if (view4 != null) {
                                                // Same reveal as in the clean-disk branch.
                                                view4.setAlpha(0.0f);
                                                view4.setScaleX(1.1f);
                                                view4.setScaleY(1.1f);
                                                view4.setVisibility(View.VISIBLE);
                                                view4.animate().alpha(1.0f).scaleX(1.0f).scaleY(1.0f).start();
                                                return;
                                            }
                                            Intrinsics.throwUninitializedPropertyAccessException("scanResultLayout");
                                            throw null;
                                        }
                                        Intrinsics.throwUninitializedPropertyAccessException("scanningLayout");
                                        throw null;
                                    }
                                    Intrinsics.throwUninitializedPropertyAccessException("tvResultSizeTitle");
                                    throw null;
                                }
                                Intrinsics.throwUninitializedPropertyAccessException("adapter");
                                throw null;
                            }
                            Intrinsics.throwUninitializedPropertyAccessException("recyclerView");
                            throw null;
                        }
                        Intrinsics.throwUninitializedPropertyAccessException("recyclerView");
                        throw null;
                    }
                    // Reached only when recyclerView was null at its first check.
                    Intrinsics.throwUninitializedPropertyAccessException("recyclerView");
                    throw null;
                }
                // Invalid fragment state: nothing is stored or shown, including last_clean_time.
                return;
        }
    }

    /**
     * Nothing is checked here; the null checks on the fragment and the holder happen when run
     * executes.
     */
    public JunkResultUpdater(StorageCleanFragment storageCleanFragment, SizeHolder sizeHolder, int i) {
        this.mode = i;
        this.owner = storageCleanFragment;
        this.totalSize = sizeHolder;
    }
}
