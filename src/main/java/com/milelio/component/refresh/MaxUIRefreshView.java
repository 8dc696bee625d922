/*
 * Puts child components inside a pull-to-refresh container. onCreateView builds the
 * SmartRefreshLayout with a classic header and footer. onViewCreated installs a full-size flexbox
 * as its content, and add places each child's view node into that flexbox.
 */
package com.milelio.component.refresh;

import android.view.View;
import android.view.ViewGroup;

import com.milelio.core.Component;
import com.milelio.core.ComponentLayout;
import com.milelio.layout.FlexboxLayout;
import com.milelio.layout.WebNodeFactory;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

public class MaxUIRefreshView extends ComponentLayout{

    @Override
    public void add(Component component, int index) {
        // onViewCreated must have run first, because flexLayout is null until then.
        super.add(component, index);
        flexLayout.addViewNode(component.getViewNode(), index);
    }

    @Override
    public View onCreateView() {
        // These label fields are static, so the texts apply to every classic header created
        // afterwards. They must be set before the header below is constructed.
        ClassicsHeader.REFRESH_HEADER_PULLING = "下拉可以刷新";
        ClassicsHeader.REFRESH_HEADER_REFRESHING = "正在刷新...";
        ClassicsHeader.REFRESH_HEADER_LOADING = "正在加载...";
        ClassicsHeader.REFRESH_HEADER_RELEASE = "释放立即刷新";
        ClassicsHeader.REFRESH_HEADER_FINISH = "刷新完成";
        ClassicsHeader.REFRESH_HEADER_FAILED = "刷新失败";
        ClassicsHeader classicsHeader = new ClassicsHeader(getAndroidContext());
        // Hides the last-update-time line under the header text.
        classicsHeader.setEnableLastTime(false);
        SmartRefreshLayout smartRefreshLayout = new SmartRefreshLayout(getAndroidContext());
        smartRefreshLayout.setRefreshHeader(classicsHeader);

        ClassicsFooter.REFRESH_FOOTER_PULLING = "上拉加载更多";
        ClassicsFooter.REFRESH_FOOTER_RELEASE = "释放立即加载";
        ClassicsFooter.REFRESH_FOOTER_LOADING = "正在加载...";
        ClassicsFooter.REFRESH_FOOTER_REFRESHING = "正在刷新...";
        ClassicsFooter.REFRESH_FOOTER_FINISH = "加载完成";
        ClassicsFooter.REFRESH_FOOTER_FAILED = "加载失败";
        ClassicsFooter.REFRESH_FOOTER_NOTHING = "没有更多数据了";
        smartRefreshLayout.setRefreshFooter(new ClassicsFooter(getAndroidContext()));
        // The footer is installed, but load-more starts disabled.
        smartRefreshLayout.setEnableLoadMore(false);
        return smartRefreshLayout;
    }

    public FlexboxLayout flexLayout;

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        flexLayout = new FlexboxLayout(getAndroidContext(), WebNodeFactory.create());
        // -1 by -1 means MATCH_PARENT in both directions, so the flexbox fills the refresh layout.
        flexLayout.setLayoutParams(new ViewGroup.MarginLayoutParams(-1,-1));
        ((SmartRefreshLayout)getView()).setRefreshContent(flexLayout);
    }
}
