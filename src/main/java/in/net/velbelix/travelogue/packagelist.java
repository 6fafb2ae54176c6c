/*
 * Holds one package booking as display text for list rows. Every value is a String set and read
 * through plain accessors, with no checks or conversion, and any field never set reads as null.
 * fr_Pending fills the name, booking ID, dates and the five amounts, giving the amounts a Rs.
 * prefix or Rs.0.00. The ID, status, rate, cancel flag and paid date are left for other callers to
 * set.
 */
package in.net.velbelix.travelogue;

public class packagelist {

/**
 * Amounts are kept as ready-to-show text, such as Rs.500, not as numbers, so any arithmetic has to
 * parse them first.
 */
private String pk_ID, pk_name, s_date, e_date, pk_amount, pk_rate,penalty_amount, paid_date, cancel_flag,bookingID, pk_status, adv_amount, paid_amount, bal_amount,travelCommission;

    public String getname()
    {
        return pk_name;
    }

    public String getPk_ID() {
        return pk_ID;
    }

    public String getPk_status() {
        return pk_status;
    }

    public void setPk_ID(String Pk_ID) {
        this.pk_ID = Pk_ID;
    }

    public void setCancelflag(String cancel_flag) {
        this.cancel_flag = cancel_flag;
    }

    public String getCancelflag() {
        return cancel_flag;
    }

    public void setPk_status(String Pk_status) {
        this.pk_status = Pk_status;
    }

    public void setname(String name) {
        this.pk_name = name;
    }

    public String getStartdate() {
        return s_date;
    }

    public void setStartdate(String startdate) {
        this.s_date = startdate;
    }

    public String getEnddate() {
        return e_date;
    }

    public void setEnddate(String enddate) {
        this.e_date = enddate;
    }

    public String getPackagerate() {
        return pk_rate;
    }

    public void setPackagerate(String pack_rate) {
        this.pk_rate = pack_rate;
    }

    public String getpkamount()
    {
        return pk_amount;
    }

    public String getbookingID()
    {
        return bookingID;
    }

    public String getPaidamount()
    {
        return paid_amount;
    }

    public String getadvance()
    {
        return adv_amount;
    }

    public String getbalance()
    {
        return bal_amount;
    }

    public void setpkamount(String amount)
    {
        this. pk_amount =  amount;
    }

    public void setbookingID(String bookingID)
    {
        this.bookingID =  bookingID;
    }

    public void setPaidamount(String paidamount)
    {
        this. paid_amount =  paidamount;
    }

    public void setadvance(String advance)
    {
        this. adv_amount =  advance;
    }

    public void setbalance(String balance)
    {
        this. bal_amount =  balance;
    }


    public String getPenaltyamount()
    {
        return penalty_amount;
    }

    public String getpaidDate()
    {
        return paid_date;
    }

    public void setPenaltyamount(String pen_amount)
    {
        this. penalty_amount =  pen_amount;
    }

    public void setpaidDate(String date)
    {
        this. paid_date =  date;
    }

    /**
     * fr_Pending stores the commission here as text with a Rs. prefix, turning a number such as 12
     * into Rs.12.
     */
    public void settravelCommission(String travelcommission)
    {
        this. travelCommission =  travelcommission;
    }

    public String gettravelCommission()
    {
        return travelCommission;
    }



}
