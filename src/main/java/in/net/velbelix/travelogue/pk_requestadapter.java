/*
 * Binds a list of packagelist entries to rows of the row_requestpackage layout, each showing a
 * package's name, start date, end date and rate. The holder looks up the four views once.
 * onBindViewHolder fills them for the entry at the row's position, and getItemCount reports the
 * list's current size.
 */
package in.net.velbelix.travelogue;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * Adapter for requested packages. Each row shows name, dates and rate; taps are reported by
 * RecyclerTouchListener.
 */
public class pk_requestadapter extends RecyclerView.Adapter<pk_requestadapter.MyViewHolder> {

    private List<packagelist> arr_pkList;

    /**
     * Keeps the caller's list itself, so a screen can refill it and notify the adapter rather than
     * build a new adapter.
     */
    public pk_requestadapter(List<packagelist> arr_pkList) {
        this.arr_pkList = arr_pkList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_requestpackage, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        packagelist pk_list = arr_pkList.get(position);
        holder.pk_name.setText(pk_list.getname());
        holder.s_date.setText(pk_list.getStartdate());
        holder.e_date.setText(pk_list.getEnddate());
        holder.rate.setText(pk_list.getPackagerate());
    }

    @Override
    public int getItemCount() {
        return arr_pkList.size();
    }

    /**
     * The four views are found once per row view and reused whenever the row is recycled for
     * another package.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView pk_name, s_date, e_date, rate;

        public MyViewHolder(View view) {
            super(view);
            pk_name = (TextView) view.findViewById(R.id.pk_name);
            s_date = (TextView) view.findViewById(R.id.s_date);
            e_date = (TextView) view.findViewById(R.id.e_date);
            rate = (TextView) view.findViewById(R.id.rate);
        }
    }
}
