package unnamed;

import android.view.View;

/** Takes clicks so that they do not reach the views below (the drawer panel over the editor). */
public final class ClickConsumer implements View.OnClickListener {
    public final int kind;

    public ClickConsumer(int kind) {
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
    }
}
