/*
 * Row and in-row button tap callbacks, each passed the row position.
 */
package in.net.velbelix.travelogue;

public interface OnItemClickListener {
    void onMyButtonClicked(int position);
    void onMyRowClicked(int position);
}
