/*
 * Displays pending-payment history as a read-only RecyclerView list, binding each packagelist
 * entry into a raw_pending_history row. Besides the fields the payout list shows, each row adds
 * the advance, the balance and the trip's start and end dates. Rows have no click handling. The
 * list is held by reference and takes effect only after the adapter is notified of changes.
 */
package in.net.velbelix.travelogue;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

public class pk_pendingadapter extends RecyclerView.Adapter<pk_pendingadapter.MyViewHolder> {

    private List<packagelist> arr_pkList;

    public pk_pendingadapter(List<packagelist> arr_pkList) {
        this.arr_pkList = arr_pkList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.raw_pending_history, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        packagelist pk_list = arr_pkList.get(position);
        holder.pk_name.setText(pk_list.getname());
        // Each value gets a fixed label padded with spaces. Null values render as "null" through
        // string concatenation.
        holder.pk_amount.setText("Package Amt : "+pk_list.getpkamount());
        holder.bookingID.setText("Booking ID  : "+pk_list.getbookingID());
        holder.paid_amount.setText(" Paid Amt    : "+pk_list.getPaidamount());
        holder.adv_amount.setText("Adv Amt     : "+pk_list.getadvance());
        holder.bal_amount.setText("Bal Amt     : "+pk_list.getbalance());
        holder.start_date.setText("Start       : "+pk_list.getStartdate());
        // The end date is labelled "Drop", not "End".
        holder.end_date.setText("Drop        : "+pk_list.getEnddate());
        holder.Tr_commission.setText("Commission Amt: "+pk_list.gettravelCommission());
        holder.penalty_amt.setText("Penalty Amt : "+pk_list.getPenaltyamount());
    }

    @Override
    public int getItemCount() {
        return arr_pkList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView pk_name,pk_amount,bookingID,paid_amount,adv_amount,bal_amount,Tr_commission,penalty_amt,start_date,end_date;


        public MyViewHolder(View view) {
            super(view);
            pk_name = (TextView) view.findViewById(R.id.pkname);
            pk_amount = (TextView) view.findViewById(R.id.pk_amount);
            bookingID = (TextView) view.findViewById(R.id.bookingID);
            paid_amount = (TextView) view.findViewById(R.id.paid_amount);
            adv_amount = (TextView) view.findViewById(R.id.adv_amount);
            bal_amount = (TextView) view.findViewById(R.id.bal_amount);
            // Here commission and penalty bind to R.id.commission and R.id.penalty, while the
            // payout layout uses paid_commission and penalty_amt. A row layout therefore cannot be
            // swapped between the two adapters without changing these lookups.
            Tr_commission= (TextView) view.findViewById(R.id.commission);
            penalty_amt = (TextView) view.findViewById(R.id.penalty);
            start_date = (TextView) view.findViewById(R.id.start_date);
            end_date = (TextView) view.findViewById(R.id.end_date);
        }


    }
}
