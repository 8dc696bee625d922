/*
 * A mutable record with empty or zero defaults and two string maps. rj is filled from
 * aq.e(true).value when each instance is constructed.
 */
package com.tencent.bugly.proguard;

import java.util.HashMap;
import java.util.Map;

public final class fn {
    public String ra;
    public int rc;
    public int rd;
    public long rf;
    public long rg;
    public long rh;
    public boolean qY = false;
    public boolean qZ = false;
    public String iy = "";
    public String rb = "";
    public String method = "";
    public String re = "";
    public int ri = 0;
    public int statusCode = 0;
    public String rj = aq.e(true).value;
    public String rk = "";
    public Exception rl = null;
    public boolean rm = false;
    public Map<String, String> rn = new HashMap<>();
    public Map<String, String> iM = new HashMap<>();
}
