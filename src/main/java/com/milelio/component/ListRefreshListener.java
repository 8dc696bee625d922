/*
 * Handles a pull-to-refresh on a list by calling the list's onLoadCallback when one is set. It
 * then ends the refresh indicator two seconds later if it is still refreshing, so the spinner
 * closes even if nothing else finishes it.
 */
package com.milelio.component;

import android.os.Handler;

import com.milelio.component.list.MaxUIList;
import com.milelio.core.engine.MaxFunction;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

public class ListRefreshListener implements OnRefreshListener
{
    public final MaxUIList list;

    public ListRefreshListener(MaxUIList list)
    {
        this.list = list;
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout)
    {
        MaxFunction onLoadCallback = list.onLoadCallback;
        if (onLoadCallback != null)
        {
            onLoadCallback.call(null);
        }
        // The Handler posts to the calling thread's looper. The isRefreshing check skips
        // finishRefresh when the refresh already ended within the 2000 ms.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if (refreshLayout.isRefreshing())
                {
                    refreshLayout.finishRefresh();//关闭加载
                }
            }
        }, 2000L);
    }
}
