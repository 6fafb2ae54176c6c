/*
 * Declares one callback, onLoadMore, taking no arguments and returning nothing.
 */
package in.net.velbelix.travelogue;

public interface OnLoadMoreListener {
    void onLoadMore();
}
