/*
 * Contract that MaxSchemeManager forwards both Uri checks and Uri handling to.
 */
package com.milelio.core.router;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public interface MaxSchemeInterceptor {

    boolean handleSchemeUrl(Context context, Uri uri, Intent intent);

    boolean isMaxScheme(Context context , Uri uri);

}
