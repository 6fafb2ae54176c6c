/*
 * Shows leave date ranges in a RecyclerView, one row per Leavelist entry, reading the caller's
 * list directly. removeItem changes that same list and tells the view which row went, and rows
 * without both dates hide their delete icon.
 */
package in.net.velbelix.travelogue;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class leave_requestadapter extends RecyclerView.Adapter<leave_requestadapter.MyViewHolder> {

    /**
     * Not copied, so the caller and removeItem change the same list the rows are drawn from.
     */
    private List<Leavelist> arr_pkList;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView t_fromdate, t_todate,t_index;
        public ImageView im_delete;
        public MyViewHolder(View view) {
            super(view);
            t_fromdate = (TextView) view.findViewById(R.id.fromdate);
            t_todate = (TextView) view.findViewById(R.id.todate);
            t_index = (TextView) view.findViewById(R.id.index);
            im_delete = (ImageView) view.findViewById(R.id.delete);
         }
    }

    public leave_requestadapter(List<Leavelist> arr_pkList) {
        this.arr_pkList = arr_pkList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_leaverequest, parent, false);
        return new MyViewHolder(itemView);
    }

    /**
     * The position must be a valid index in the list. Notifying the single removal lets the rows
     * below shift up without rebinding the whole list.
     */
    public void removeItem(int position) {
        arr_pkList.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final Leavelist lv_list = arr_pkList.get(position);

        // An empty from or to date hides the delete icon. The texts are set either way, so a
        // recycled row shows none of the entry it showed before.
        if(lv_list.getFromdate().equals("")|| lv_list.getTodate().equals("")){

         holder.im_delete.setVisibility(View.GONE);
        }else{
        holder.im_delete.setVisibility(View.VISIBLE);
       }
        holder.t_fromdate.setText(lv_list.getFromdate());
        holder.t_todate.setText(lv_list.getTodate());
        // The int index goes through String.valueOf, because setText with an int would look it up
        // as a resource ID.
        holder.t_index.setText(String.valueOf(lv_list.getToindex()));

    }

    @Override
    public int getItemCount() {
        return arr_pkList.size();
    }

}
