/*
 * Plain mutable fields that reference the upsell layout's views. The inflating code fills them,
 * and the activity and its listeners read them.
 */
package unnamed;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * The views of R.layout.activity_pro_insert that InsertProActivity keeps.
 */
public final class InsertProBinding {
    /**
     * InsetsListener pads this container at the bottom by the navigation bar's height.
     */
    public ConstraintLayout bottomContainer;
    public Button freeTryButton;
    public ImageView closeButton;
    public TextView featureWidgets;
    public TextView freeTryPrice;
    public Button morePlanButton;
    public LinearLayout policyContainer;
    public TextView privacyPolicy;
    public ProgressBar progressBar;
    public TextView restore;
    public TextView subNotice;
    public TextView termOfService;
    public TextView title;
}
