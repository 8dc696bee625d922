/*
 * Passes the refresh layout's load-more gesture on to the list's script callback. Two seconds
 * later it ends the loading state if that state is still showing.
 */
package com.milelio.component;

import android.os.Handler;

import com.milelio.component.list.MaxUIList;
import com.milelio.core.engine.MaxFunction;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

public class ListLoadMoreListener implements OnLoadMoreListener {
    public final MaxUIList list;

    public ListLoadMoreListener(MaxUIList list) {
        this.list = list;
    }

    @Override
    public void onLoadMore(final RefreshLayout refreshLayout) {
        // Called with no arguments. A list with no callback only gets the timed finish.
        MaxFunction onScrollCallback = list.onScrollCallback;
        if(onScrollCallback!=null){
            onScrollCallback.call(null);
        }
        // A Handler with no arguments binds to the calling thread's Looper. The delayed check ends
        // the spinner even if nothing else finishes the load.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(refreshLayout.isLoading()){
                    refreshLayout.finishLoadMore();
                }
            }
        }, 2000);
    }
}
