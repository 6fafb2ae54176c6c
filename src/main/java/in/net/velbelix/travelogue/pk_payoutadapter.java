/*
 * Displays payout history as a read-only RecyclerView list. Each packagelist entry fills one
 * raw_payout_history row with its name, booking ID, paid date and labelled amounts: package,
 * penalty, paid and commission. Rows have no click handling. The list is used by reference, so
 * edits to it show up only once the adapter is notified.
 */
package in.net.velbelix.travelogue;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

    public class pk_payoutadapter extends RecyclerView.Adapter<pk_payoutadapter.MyViewHolder> {

        private List<packagelist> arr_pkList;

        public pk_payoutadapter(List<packagelist> arr_pkList) {
            this.arr_pkList = arr_pkList;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.raw_payout_history, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            packagelist pk_list = arr_pkList.get(position);
            holder.pk_name.setText(pk_list.getname());
            // Labels carry trailing spaces so the values line up. A getter that returns null
            // prints as the text null, because string concatenation converts it.
            holder.pk_amount.setText("Package Amt : "+pk_list.getpkamount());
            holder.bookingID.setText("Booking ID  : "+pk_list.getbookingID());
            holder.penalty_amt.setText("Penalty    : "+pk_list.getPenaltyamount());
            holder.paid_date.setText("Paid Date   : "+pk_list.getpaidDate());
            holder.Paid_amt.setText("Paid Amt   : "+pk_list.getPaidamount());
            holder.Tr_commission.setText("Commission Amt: "+pk_list.gettravelCommission());
        }

        @Override
        public int getItemCount() {
            return arr_pkList.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder  {
            public TextView pk_name,pk_amount,bookingID,penalty_amt,paid_date,Paid_amt,Tr_commission;


            public MyViewHolder(View view) {
                super(view);
                // Some view IDs differ from the field names: Paid_amt binds R.id.paid_amount and
                // Tr_commission binds R.id.paid_commission. Check the layout IDs before renaming
                // either side.
                pk_name = (TextView) view.findViewById(R.id.pkname);
                pk_amount = (TextView) view.findViewById(R.id.pk_amount);
                bookingID = (TextView) view.findViewById(R.id.bookingID);
                penalty_amt = (TextView) view.findViewById(R.id.penalty_amt);
                paid_date = (TextView) view.findViewById(R.id.paid_date);
                Paid_amt = (TextView) view.findViewById(R.id.paid_amount);
                Tr_commission= (TextView) view.findViewById(R.id.paid_commission);
            }


        }
    }
