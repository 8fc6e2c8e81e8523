/*
 * Adapts a private copy of history entries to rows inflated from item_history_entry. refreshDatas
 * replaces the copy and rebinds everything. onBindViewHolder formats one entry: the short date and
 * time formats, both bitrates converted to Mbps, and a technology icon. It then attaches a click
 * listener that passes that entry to the holder. The formats are built once per adapter, so a
 * later locale change shows only in a new adapter.
 */
package qosi.fr.usingqosiframework.history.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import melnenix.TestModule.Model.QSBitrateUnit;
import melnenix.TestModule.Model.QSNetworkFamily;
import qosi.fr.qosiui.History.QSHistoryEntry;
import qosi.fr.usingqosiframework.R;

/**
 * Rows of the history list: date and time, score, download and upload bitrates (Mbps) and network
 * technology of each stored cycle, in the order given. A tap on a row goes to the holder.
 */
public class HistoryTabDetailAdapter extends RecyclerView.Adapter<HistoryTabDetailAdapter.ViewHolder> {

    /** Told which entry the user tapped. */
    public interface Holder {
        void onHistoryDetailClick(QSHistoryEntry entry);
    }

    private final Context mContext;
    private final Holder mHolder;
    private final List<QSHistoryEntry> mEntries = new ArrayList<>();
    private final DateFormat mDateFormat;
    private final DateFormat mTimeFormat;

    public HistoryTabDetailAdapter(Context context, Holder holder) {
        mContext = context;
        mHolder = holder;
        mDateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
        mTimeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
    }

    /** Shows these entries (copied: later changes to the given list show only on the next call). */
    public void refreshDatas(List<QSHistoryEntry> entries) {
        mEntries.clear();
        // A null list empties the adapter instead of failing.
        if (entries != null) mEntries.addAll(entries);
        // Signals a full change, so every visible row is rebound, with no per-item diffing or
        // animation.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself. Passing parent still
        // lets the layout's params apply.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_history_entry, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The final entry is captured by the click lambda, so a tap reports this entry rather than
        // a position that could shift after a refresh.
        final QSHistoryEntry entry = mEntries.get(position);
        holder.date.setText(mDateFormat.format(entry.getDate()));
        holder.time.setText(mTimeFormat.format(entry.getDate()));
        holder.score.setText(String.valueOf(entry.getScore()));
        holder.dl.setText(mbps(entry.getDl().intoUnit(QSBitrateUnit.mbps)));
        holder.ul.setText(mbps(entry.getUl().intoUnit(QSBitrateUnit.mbps)));
        holder.techno.setText(QSNetworkFamily.getStringFromFamily(entry.getTechno()));
        holder.technoIcon.setImageResource(technoIcon(entry.getTechno()));
        holder.itemView.setOnClickListener(v -> {
            // With a null holder, taps are silently ignored.
            if (mHolder != null) mHolder.onHistoryDetailClick(entry);
        });
    }

    @Override
    public int getItemCount() {
        return mEntries.size();
    }

    private String mbps(double value) {
        // Two decimals in the device locale, followed by the localized short name of Mbps. For
        // example, 12.3456 becomes "12.35", with a comma as the separator in some locales.
        return String.format(Locale.getDefault(), "%.2f %s", value, QSBitrateUnit.mbps.getLocalizedShortName(mContext));
    }

    private static int technoIcon(QSNetworkFamily family) {
        // Null and any unlisted family, 4G included, fall back to the 4G icon. Wifi and ethernet
        // share one icon.
        if (family == null) return R.drawable.techno_4g_icon;
        switch (family) {
            case _2GFamily: return R.drawable.techno_2g_icon;
            case _3GFamily: return R.drawable.techno_3g_icon;
            case _5GFamily: return R.drawable.techno_5g_icon;
            case wifiFamily:
            case ethernetFamily: return R.drawable.techno_wifi_icon;
            default: return R.drawable.techno_4g_icon;
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView date;
        final TextView time;
        final TextView score;
        final TextView dl;
        final TextView ul;
        final TextView techno;
        final ImageView technoIcon;

        ViewHolder(View view) {
            super(view);
            // Each view is looked up once per holder and reused whenever the row is recycled.
            date = view.findViewById(R.id.id_item_history_date);
            time = view.findViewById(R.id.id_item_history_time);
            score = view.findViewById(R.id.id_item_history_score);
            dl = view.findViewById(R.id.id_item_history_dl);
            ul = view.findViewById(R.id.id_item_history_ul);
            techno = view.findViewById(R.id.id_item_history_techno);
            technoIcon = view.findViewById(R.id.id_item_history_techno_icon);
        }
    }
}
