package unnamed;

import android.content.DialogInterface;

import kotlin.jvm.internal.Ref;

/** Keeps the row checked in a single-choice dialog, for its OK button to read. */
public final class ChoiceListener implements DialogInterface.OnClickListener {
    public final Ref.IntRef holder;
    public final int kind;

    public ChoiceListener(Ref.IntRef holder, int kind) {
        this.holder = holder;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        holder.element = which;
    }
}
