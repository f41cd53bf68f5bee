// Stand-in for Google Play services Cast (play-services-cast-framework), which no public registry
// serves: the full-screen controls of a cast session (toolbar, picture, progress, seek bar). With
// no cast device nothing plays in it.
package com.google.android.gms.cast.framework.media.widget;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.velvonor.file.explorer.R;

public class ExpandedControllerActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cast_expanded_controller_activity);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
    }
}
