/*
 * Holds one leave entry's from and to dates as strings, a leave ID and an int index, each set and
 * read through its own accessor pair.
 */
package in.net.velbelix.travelogue;

public class Leavelist {
    private String from_date;
    private String to_date;
    /**
     * Stored as given; nothing here checks its range.
     */
    private int index;
    private String leave_ID;

    public void setFromdate(String from_date){this.from_date =from_date;  }
    public void setTodate(String to_date){
        this.to_date =to_date;
    }
    public void setToindex(int index){this.index=index;}
    public void setleave_ID(String leave_ID){this.leave_ID=leave_ID;}
    public String getleave_ID(){
        return leave_ID;
    }
    public int getToindex(){return index;}
    public String getFromdate() {return from_date;}
    public String getTodate() {
        return to_date;
    }


}
