/*
 * Binds a list of feedbackdata entries to RecyclerView rows, one row per entry, using the
 * row_feedback layout. The view holder looks up the five row views once. onBindViewHolder then
 * copies the entry at the row's position into them.
 */
package in.net.velbelix.travelogue;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.List;

/**
 * Read-only adapter for driver feedback: package, guest, date, comments and the rating.
 */
public class feedbackadapter extends RecyclerView.Adapter<feedbackadapter.MyViewHolder> {

    private List<feedbackdata> feedbackList;

    /**
     * The list itself is kept, not copied, so later changes to it show once the adapter is
     * notified.
     */
    public feedbackadapter(List<feedbackdata> feedbackList) {
        this.feedbackList = feedbackList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_feedback, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Position runs from 0 to getItemCount() - 1, so it indexes feedbackList directly.
        feedbackdata data = feedbackList.get(position);
        holder.packageName.setText(data.getPackageName());
        holder.personName.setText(data.getPersonName());
        holder.date.setText(data.getdate());
        holder.feedbackDetails.setText(data.getfeedbackDetails());
        holder.rating.setRating(data.getRating());
    }

    @Override
    public int getItemCount() {
        return feedbackList.size();
    }

    /**
     * Holds the row's views, found once at creation, so binding a recycled row does no lookups.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView packageName, personName, date, feedbackDetails;
        public RatingBar rating;

        public MyViewHolder(View view) {
            super(view);
            packageName = (TextView) view.findViewById(R.id.f_packagename);
            personName = (TextView) view.findViewById(R.id.f_personname);
            date = (TextView) view.findViewById(R.id.f_date);
            feedbackDetails = (TextView) view.findViewById(R.id.f_details);
            rating = (RatingBar) view.findViewById(R.id.f_rating);
        }
    }
}
