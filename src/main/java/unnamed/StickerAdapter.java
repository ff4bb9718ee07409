/*
 * Binds an array of drawable ids to a RecyclerView. onCreateViewHolder inflates sticker_item, and
 * onBindViewHolder shows the id at the bound position. Each holder's click handler is set once, at
 * creation, and reads both the listener field and the holder's adapter position at tap time. The
 * listener can therefore be set or replaced after holders exist.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welvarex.gangsterphotoeditor.R;

/**
 * Grid adapter showing one drawable per item; a tap hands the tapped drawable's id to the
 * listener.
 */
public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerHolder> {

    public interface OnItemClickListener {
        void onItemClick(View v, int drawableId);
    }

    private final int[] drawableIds;
    /**
     * May stay null; taps are then ignored.
     */
    private OnItemClickListener listener;

    public StickerAdapter(int[] drawableIds) {
        this.drawableIds = drawableIds;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public class StickerHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public StickerHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.sticker_image);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The position is read at tap time rather than captured at bind, so a
                        // recycled holder reports the item it now shows.
                        listener.onItemClick(v, drawableIds[getAdapterPosition()]);
                    }
                }
            });
        }
    }

    @Override
    public StickerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sticker_item, parent, false);
        return new StickerHolder(view);
    }

    @Override
    public void onBindViewHolder(StickerHolder holder, int position) {
        holder.imageView.setImageResource(drawableIds[position]);
    }

    @Override
    public int getItemCount() {
        // One item per array entry; the array is held as passed in, not copied.
        return drawableIds.length;
    }
}
