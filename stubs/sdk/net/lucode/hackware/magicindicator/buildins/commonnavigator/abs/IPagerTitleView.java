package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

/**
 * Stand-in for the MagicIndicator library: a title that shows whether its page is selected.
 */
public interface IPagerTitleView {
    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);
}
