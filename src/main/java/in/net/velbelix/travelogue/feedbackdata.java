/*
 * A plain data holder for one feedback row, filled through its setters and read by
 * feedbackadapter.
 */
package in.net.velbelix.travelogue;

/**
 * Holds one feedback row: the package, the guest who gave it, the date, the comments and the
 * rating.
 */
public class feedbackdata {
    /**
     * The text fields stay null until set; date is kept as text exactly as given, not parsed.
     */
    private String packageName, personName, date, feedbackDetails;
    /**
     * Defaults to 0 until setRating is called, which a RatingBar shows with no stars filled.
     */
    private float rating;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPersonName() {
        return personName;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    public String getdate() {
        return date;
    }

    public void setdate(String date) {
        this.date = date;
    }

    public String getfeedbackDetails() {
        return feedbackDetails;
    }

    public void setfeedbackDetails(String feedbackDetails) {
        this.feedbackDetails = feedbackDetails;
    }

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }
}
