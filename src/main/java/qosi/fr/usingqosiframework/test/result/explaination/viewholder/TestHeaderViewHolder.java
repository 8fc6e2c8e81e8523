/*
 * Binds one expandable header row of a test explanation list. The constructor looks up the icon,
 * title, toggle arrow, subtitle icon and subtitle text views. fillView copies a TestHeader into
 * them, falling back to the launcher icon, empty text or black when a field is absent. A tap
 * anywhere on the row reaches onClick, which passes the adapter position to the
 * HeaderViewHolderCallback and then asks it whether that position is expanded, to pick the down or
 * right arrow. setDisclosureRight and setDisclosureDown let the adapter set the arrow directly.
 */
package qosi.fr.usingqosiframework.test.result.explaination.viewholder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import qosi.fr.usingqosiframework.R;
import qosi.fr.usingqosiframework.testResult.explaination.model.TestHeader;
import qosi.fr.usingqosiframework.util.UiUtil;

public class TestHeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private Context mContext;
    private ImageView mHeaderIconIv;
    private TextView mTitleTv;
    private ImageView mToggleIv;
    private ImageView mSubIconIv;
    private TextView mSubDescTv;
    private final HeaderViewHolderCallback callback;

    public TestHeaderViewHolder(Context context, View itemView, HeaderViewHolderCallback callback) {
        super(itemView);
        this.mContext = context;
        this.callback=callback;
        mHeaderIconIv = itemView.findViewById(R.id.id_item_header_test_explaination_icon);
        mTitleTv      =  itemView.findViewById(R.id.id_item_header_test_explaination_title);
        mToggleIv     = itemView.findViewById(R.id.id_item_header_test_explaination_toggle);
        mSubIconIv    = itemView.findViewById(R.id.id_item_header_subtitle_icon);
        mSubDescTv   =  itemView.findViewById(R.id.id_item_header_subtitle_desc);
        // The whole row, not only the arrow, is the click target, so onClick fires for a tap
        // anywhere on the header.
        itemView.setOnClickListener(this);

    }

    public void fillView(TestHeader testHeader) {
        // Each bind resets the arrow to right; otherwise a recycled holder would keep the arrow of
        // the row it showed before, so an expanded row needs setDisclosureDown after this call.
        mToggleIv.setImageDrawable(UiUtil.getDrawable(mContext,R.drawable.disclosure_right));

        if(testHeader.getmMainIconDrw() !=null) {
            mHeaderIconIv.setImageDrawable(testHeader.getmMainIconDrw());
            // Only a supplied icon is tinted black; the launcher fallback keeps its own colors.
            UiUtil.tintImage(mContext,mHeaderIconIv,R.color.black);
        }
        else
            mHeaderIconIv.setImageDrawable(UiUtil.getDrawable(mContext,R.mipmap.ic_launcher));

        if(!TextUtils.isEmpty(testHeader.getmTitleStr()))
            mTitleTv.setText(testHeader.getmTitleStr());
        else mTitleTv.setText("");

        if(testHeader.getmSubIconDrw() !=null)
            mSubIconIv.setImageDrawable(testHeader.getmSubIconDrw());
        else
            mSubIconIv.setImageDrawable(UiUtil.getDrawable(mContext,R.mipmap.ic_launcher));

        // A color of -1 means none was given, and the subtitle then falls back to black.
        if(testHeader.getmColor()!=-1)
            mSubDescTv.setTextColor(testHeader.getmColor());
        else
            mSubDescTv.setTextColor(UiUtil.getColor(mContext,android.R.color.black));

        if(!TextUtils.isEmpty(testHeader.getmSubDescStr()))
            mSubDescTv.setText(testHeader.getmSubDescStr());
        else
            mSubDescTv.setText("");
    }

    public void setDisclosureRight(){
        mToggleIv.setImageDrawable(UiUtil.getDrawable(mContext,R.drawable.disclosure_right));

    }
    public void setDisclosureDown(){
        mToggleIv.setImageDrawable(UiUtil.getDrawable(mContext,R.drawable.disclosure_down));

    }

    @Override
    public void onClick(View v) {
        int position= getAdapterPosition();
        callback.onHeaderClick(position);
        // The callback must update its expansion state inside onHeaderClick before isExpanded is
        // read here, so the arrow shows the state after the tap.
        if(callback.isExpanded(position))
            mToggleIv.setImageDrawable(UiUtil.getDrawable(mContext,R.drawable.disclosure_down));
        else
            mToggleIv.setImageDrawable(UiUtil.getDrawable(mContext,R.drawable.disclosure_right));
    }


    /**
     * Implemented by whatever owns the expansion state; the holder stores none itself and only
     * shows what isExpanded reports.
     */
    public interface HeaderViewHolderCallback {
        void onHeaderClick(int position);
        boolean isExpanded(int position);
    }
}
