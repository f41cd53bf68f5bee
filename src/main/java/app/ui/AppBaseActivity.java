/*
 * Abstract activity layer over BaseActivity that adds no behavior of its own.
 */
package app.ui;

import android.os.Bundle;

import androidx.annotation.Nullable;

public abstract class AppBaseActivity extends BaseActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
