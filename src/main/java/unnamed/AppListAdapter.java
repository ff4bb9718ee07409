/*
 * Displays AppItem rows in a RecyclerView, each with a name and a logo loaded by URL through
 * Picasso, and opens the Google Play page of a row's package when it is tapped. The adapter and
 * every view holder share one list, so a holder finds the tapped item by its current adapter
 * position.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvarex.gangsterphotoeditor.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AppListAdapter extends RecyclerView.Adapter {

    /**
     * The constructor replaces this with the caller's list, keeping the reference rather than a
     * copy.
     */
    ArrayList<AppItem> apps = new ArrayList<>();
    Context context;

    public AppListAdapter(ArrayList<AppItem> apps, Context context) {
        this.apps = apps;
        this.context = context;
    }

    public static class AppViewHolder extends RecyclerView.ViewHolder {
        ImageView logoView;
        TextView nameView;
        private final Context context;

        /**
         * Views are looked up once, and the click listener is attached here, so each recycled
         * holder keeps exactly one listener.
         */
        public AppViewHolder(final ArrayList<AppItem> apps, View itemView) {
            super(itemView);
            context = itemView.getContext();
            logoView = (ImageView) itemView.findViewById(R.id.imglogo);
            nameView = (TextView) itemView.findViewById(R.id.txtname);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, so it matches the item the view
                    // currently shows; a row being removed or rebound has none.
                    int itemPosition = getAdapterPosition();
                    if (itemPosition == RecyclerView.NO_POSITION) {
                        return;
                    }
                    AppItem item = apps.get(itemPosition);

                    // Builds a store details URL from the package name; startActivity throws if no
                    // installed app handles ACTION_VIEW for it.
                    Intent appStoreIntent=new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + item.getPackageName()));
                    context.startActivity(appStoreIntent);
                }
            });
        }
    }

    public AppViewHolder createHolder(ViewGroup parent, int viewType) {
        // With attachToRoot false, the RecyclerView adds the row itself while parent still
        // supplies the layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_appstore2, parent, false);
        return new AppViewHolder(apps, view);
    }

    public void bindHolder(AppViewHolder holder, int position) {
        AppItem model = apps.get(position);
        holder.nameView.setText(model.getName());
        // A TextView runs its marquee only while selected or focused, so this lets a long name
        // scroll.
        holder.nameView.setSelected(true);
        // An empty logo URL skips loading; the placeholder replaces a recycled view's image and
        // any load still pending for it.
        if (!model.getLogoUrl().isEmpty()) {
            Picasso.with(context).load(model.getLogoUrl()).placeholder(R.drawable.ic_launcher).into(holder.logoView);
        } else {
            Picasso.with(context).cancelRequest(holder.logoView);
            holder.logoView.setImageResource(R.drawable.ic_launcher);
        }
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates AppViewHolder instances.
        bindHolder((AppViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }
}
