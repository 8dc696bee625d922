/*
 * Read-only view of a route, its parent route and a params digest as strings.
 */
package com.milelio.core.router;

public interface RouterStackInfo {

    String getParentRouter();

    String getParamsMd5();

    String getRouter();
}
