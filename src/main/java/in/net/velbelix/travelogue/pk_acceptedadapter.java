/*
 * Shows accepted packages in a RecyclerView, one row per packagelist entry, with its name, start
 * and end dates and rate. Each row forwards taps to the OnItemClickListener given at construction.
 * A tap on the cancel button goes to onMyButtonClicked, and a tap anywhere else on the row goes to
 * onMyRowClicked, both with the row's adapter position. The list is held by reference, so changes
 * to it appear only after the adapter is notified.
 */
package in.net.velbelix.travelogue;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import in.net.velbelix.travelogue.Storage.SharedPreferenceStore;

import java.util.List;

public class pk_acceptedadapter extends RecyclerView.Adapter<pk_acceptedadapter.MyViewHolder> {

    private List<packagelist> arr_pkList;
    private OnItemClickListener onItemClickListener;
    SharedPreferenceStore sharedPref;
    boolean activate=false;

    public pk_acceptedadapter(List<packagelist> arr_pkList, OnItemClickListener mylistener) {
        this.arr_pkList=arr_pkList;
        this.onItemClickListener=mylistener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView=LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_acceptedpackage,parent,false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

            packagelist pk_list = arr_pkList.get(position);
            holder.pk_name.setText(pk_list.getname());
            holder.s_date.setText(pk_list.getStartdate());
            holder.e_date.setText(pk_list.getEnddate());
            holder.rate.setText(pk_list.getPackagerate());

            // The else branch is needed because holders are recycled: a row reused from a
            // cancellable entry would otherwise keep a visible button. Only the exact string "1"
            // shows the button, and getCancelflag must not return null because equals is called on
            // it.
            if (pk_list.getCancelflag().equals("1"))
                holder.cancel.setVisibility(View.VISIBLE);
            else
                holder.cancel.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return arr_pkList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView pk_name, s_date,e_date,rate;
        Button cancel;

        public MyViewHolder(View view) {
            super(view);
            pk_name = (TextView) view.findViewById(R.id.pk_name);
            s_date = (TextView) view.findViewById(R.id.s_date);
            e_date = (TextView) view.findViewById(R.id.e_date);
            rate = (TextView) view.findViewById(R.id.rate);
            cancel = (Button) view.findViewById(R.id.cancel);
            // The holder handles clicks for both the button and the whole row, and onClick tells
            // them apart by view id.
            cancel.setOnClickListener(this);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            if(v.getId()==R.id.cancel)
            {
                // The listener is null if the constructor was given null, and taps are then
                // ignored.
                if(onItemClickListener!=null)
                {
                    // The listener receives whatever getAdapterPosition reports, which
                    // RecyclerView sets to NO_POSITION (-1) while an adapter update is pending.
                    onItemClickListener.onMyButtonClicked(getAdapterPosition());
                }
            }else {
                if(onItemClickListener!=null)
                {
                    onItemClickListener.onMyRowClicked(getAdapterPosition());
                }
            }

        }
    }
}
