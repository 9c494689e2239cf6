package net.lucode.hackware.magicindicator.abs;

/**
 * Stand-in for the MagicIndicator library: what a MagicIndicator hosts and feeds pager events to.
 */
public interface IPagerNavigator {
    void onAttachToMagicIndicator();

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);

    /** Rebuilds the titles from the adapter. */
    void notifyDataSetChanged();
}
