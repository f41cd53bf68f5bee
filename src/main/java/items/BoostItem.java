package items;

import com.velvonor.file.explorer.R;

/**
 * One row of the boost result list: the status row first, then suggestion cards.
 */
public abstract class BoostItem {
    public static final int TYPE_STATUS = 0;
    public static final int TYPE_CARD = 1;

    public abstract int getViewType();

    /** The result of the boost: title and the freed memory (or "already boosted"). */
    public static class StatusItem extends BoostItem {
        public CharSequence title;
        public CharSequence summary;

        @Override
        public int getViewType() {
            return TYPE_STATUS;
        }
    }

    /** A suggestion card: its texts and what a tap opens. */
    public abstract static class CardItem extends BoostItem {
        public final int titleRes;
        public final int summaryRes;
        public final int buttonRes;

        public CardItem(int titleRes, int summaryRes, int buttonRes) {
            this.titleRes = titleRes;
            this.summaryRes = summaryRes;
            this.buttonRes = buttonRes;
        }

        @Override
        public int getViewType() {
            return TYPE_CARD;
        }
    }

    /** Storage analysis, shown when it was not run in the last 30 minutes. */
    public static class StorageItem extends CardItem {
        public StorageItem() {
            super(R.string.analyze, R.string.boost_card_storage_summary, R.string.boost_card_open);
        }
    }

    /** Junk clean, shown when it was not run in the last 30 minutes. */
    public static class CleanItem extends CardItem {
        public CleanItem() {
            super(R.string.clean, R.string.boost_card_clean_summary, R.string.boost_card_open);
        }
    }

    /** Rate the app, shown until it was tapped once. */
    public static class RateItem extends CardItem {
        public RateItem() {
            super(R.string.boost_card_rate, R.string.boost_card_rate_summary, R.string.boost_card_rate);
        }
    }

    /** App analysis, shown when it was not run in the last 30 minutes. */
    public static class AppItem extends CardItem {
        public AppItem() {
            super(R.string.boost_card_app, R.string.boost_card_app_summary, R.string.boost_card_open);
        }
    }
}
