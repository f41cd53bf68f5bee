/*
 * Lists transfers behind a fixed first row that holds the listening switch, so adapter positions
 * run one ahead of indexes into items. getItemViewType gives position 0 the toggle type and every
 * other position the transfer type, and onCreateViewHolder inflates the matching layout.
 * onBindViewHolder reads the switch state from DiscoveryHelper and each row's text from items.
 * Callers fill items directly; the adapter holds no other state about transfers.
 */
package app.ui.actions;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvonor.file.explorer.R;

import java.util.ArrayList;
import java.util.List;

import app.discovery.DiscoveryHelper;
import app.transfer.TransferStatus;

/**
 * The transfer page: row 0 switches listening for nearby devices on and off (ViewClickDispatcher
 * kind 1), the rows after it are the transfers TransferFragment hears of.
 */
public class TransferAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_TOGGLE = 0;
    private static final int TYPE_TRANSFER = 1;

    public final Context context;
    public final List<TransferStatus> items = new ArrayList<>();
    public TransferListener listener;

    public TransferAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // The extra row is the toggle, so an empty items list still shows one row.
        return items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: position 0 is the switch, and position 3 shows items.get(2).
        return position == 0 ? TYPE_TOGGLE : TYPE_TRANSFER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_TOGGLE) {
            return new ToggleHolder(inflater.inflate(R.layout.item_transfer_toggle, parent, false));
        }
        return new TransferHolder(inflater.inflate(R.layout.item_transfer, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The switch state is read again from DiscoveryHelper on each bind rather than kept here.
        // Transfer rows subtract one from the position, so position 1 binds items.get(0);
        // String.valueOf shows a null entry as "null".
        if (holder instanceof ToggleHolder) {
            ((ToggleHolder) holder).setListening(DiscoveryHelper.isListening(context));
        } else {
            ((TransferHolder) holder).title.setText(String.valueOf(items.get(position - 1)));
        }
    }

    /** The page that hosts the list. */
    public interface TransferListener {
    }

    public class ToggleHolder extends RecyclerView.ViewHolder {
        public final TransferAdapter outer = TransferAdapter.this;
        public final CompoundButton toggle;

        public ToggleHolder(View view) {
            super(view);
            toggle = view.findViewById(R.id.toggle);
            // Clicks on the whole row, not only on the switch itself, go to the dispatcher.
            view.setOnClickListener(new ViewClickDispatcher(this, 1));
        }

        public void setListening(boolean listening) {
            // This only sets what the switch shows; it does not start or stop listening.
            toggle.setChecked(listening);
        }
    }

    public static class TransferHolder extends RecyclerView.ViewHolder {
        public final TextView title;

        public TransferHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
        }
    }
}
