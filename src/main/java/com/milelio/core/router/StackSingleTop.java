/*
 * Value holder for one recorded route: router Uri, parent Uri and a params digest string, with a
 * field-by-field comparison used by RouterStack.isRepeat.
 */
package com.milelio.core.router;

import android.net.Uri;
import android.text.TextUtils;

public class StackSingleTop {
    public Uri router;
    public Uri parentRouter;
    public String paramsMd5;

    public StackSingleTop(Uri router, Uri parentRouter, String paramsMd5){
        this.router = router;
        this.parentRouter = parentRouter;
        this.paramsMd5 = paramsMd5;
    }

    /**
     * Compares string forms; a null Uri counts as an empty string on either side, so two nulls
     * match, and the digests match when both are null or their text is equal.
     */
    public boolean equals(Uri tempRouter, Uri tempParentRouter, String tempParamsMd5) {
        String routerStr = "";
        String parentRouterStr = "";
        if( tempRouter!= null ) {
            routerStr = tempRouter.toString();
        }
        if( tempParentRouter!= null ) {
            parentRouterStr = tempParentRouter.toString();
        }

        String selfRouterStr = "";
        String selfParentRouterStr = "";
        if( router!= null ) {
            selfRouterStr = router.toString();
        }
        if( parentRouter!= null ) {
            selfParentRouterStr = parentRouter.toString();
        }

        return TextUtils.equals(routerStr,selfRouterStr)
                && TextUtils.equals(parentRouterStr, selfParentRouterStr)
                && TextUtils.equals(tempParamsMd5, paramsMd5);
    }
}
