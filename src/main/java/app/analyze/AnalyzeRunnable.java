/*
 * A Runnable that AnalyzeFragment and ResultCallback post to the UI thread. Kind 0 redraws the
 * whole result list, and any other kind rebinds the first itemType 2 row through
 * scrollToRepeatItem.
 */
package app.analyze;

public final class AnalyzeRunnable implements Runnable {
    public final AnalyzeFragment owner;
    public final int kind;

    public AnalyzeRunnable(AnalyzeFragment owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                owner.adapter.notifyDataSetChanged();
                return;
            default:
                AnalyzeFragment owner = this.owner;
                int zeroFlag = AnalyzeFragment.ZERO_FLAG;
                owner.scrollToRepeatItem();
                return;
        }
    }
}
