/*
 * Operations a dot indicator offers: dot styling, page selection and binding to a ViewPager.
 */
package de.daldazo.avacar.ui.views.pagination;

import androidx.viewpager.widget.ViewPager;

interface Paginator {
    void setDotStyle(int dotDrawable, int dotMargin);

    void selectPage(int position);

    void attachToPager(ViewPager viewPager, int currentPageIndex, boolean showFirstPageOutsidePagination);
}
