package com.milelio.common.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.LinkedList;

/**
 * <pre>
 *     desc  : Net related tool class
 * </pre>
 */
public final class NetworkTool {

    /**
     * True if one ping to the default address succeeds or the default host name resolves.
     */
    public static boolean isAvailable() {
        return isAvailableByPing(null) || isAvailableByDns();
    }

    public static boolean isAvailableByPing() {
        // An empty string counts as empty, so the default ping address is used.
        return isAvailableByPing("");
    }

    /**
     * Judging the network availability by dns
     *
     * @return {@code true}: yes<br>{@code false}: no
     */
    public static boolean isAvailableByDns() {
        return isAvailableByDns("");
    }

    /**
     * Performing the traceroute to the specified address
     *
     * @param ip
     * @param maxHops
     * @param waitTime
     */
    public static String traceroute(String ip, int maxHops, int waitTime) {
        // The ip is single-quoted, so spaces or shell metacharacters stay inside one argument.
        String cmd = String.format("traceroute -m %d -w %d %s", maxHops, waitTime, shellQuote(ip));
        ShellUtils.CommandResult commandResult = ShellUtils.execCmd(cmd, true);
        return commandResult.toString();
    }

    public static boolean isAvailable(int timeoutMillis) {
        // ping -w takes whole seconds, at least one.
        return isAvailableByPing(null, Math.max(1, timeoutMillis / 1000)) || isAvailableByDns();
    }

    public static boolean isAvailable(String ip, int timeoutMillis) {
        return isAvailableByPing(ip, Math.max(1, timeoutMillis / 1000)) || isAvailableByDns(ip);
    }

    /**
     * Judging the network availability by dns
     *
     * @param domain The domain
     * @return {@code true}: yes<br>{@code false}: no
     */
    public static boolean isAvailableByDns(String domain) {
        // A null or empty domain falls back to a default host name.
        if (TextUtils.isEmpty(domain)) {
            domain = "www.baidu.com";
        }
        try {
            // getByName returns an address or throws, so failure comes only through the exception.
            // An IP literal is parsed without any lookup and always counts as available.
            return InetAddress.getByName(domain) != null;
        } catch (UnknownHostException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean isAvailableByPing(String ip) {
        // Default deadline is 10 seconds.
        return isAvailableByPing(ip, 10);
    }

    /**
     * Judging the network availability by ping
     *
     * @param ip            The ip address
     * @param timeoutMillis The timeout, in seconds
     * @return {@code true}: yes<br>{@code false}: no
     */
    public static boolean isAvailableByPing(String ip, int timeoutMillis) {
        if (TextUtils.isEmpty(ip)) {
            ip = "223.5.5.5"; // default ping ip
        }
        // A negative value falls back to 10. Zero is passed through unchanged.
        if (timeoutMillis < 0) {
            timeoutMillis = 10;
        }
        // -c 1 sends a single packet and -w sets the overall deadline. Exit code 0 means a reply
        // came back.
        ShellUtils.CommandResult result = ShellUtils.execCmd(String.format("ping -c 1 -w %d %s", timeoutMillis, shellQuote(ip)), false);
        return result.result == 0;
    }

    private static String shellQuote(String arg) {
        // Each ' becomes '\'' to close, escape and reopen the quoting; for example a'b becomes
        // 'a'\''b'. null becomes 'null'.
        return "'" + String.valueOf(arg).replace("'", "'\\''") + "'";
    }

    /**
     * Return the IP address.
     *
     * @param useIPv4 True to use ipv4, false otherwise.
     * @return the IP address
     */
    public static String getIPAddress(final boolean useIPv4) {
        try {
            Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
            // addresses are collected in reverse order
            LinkedList<InetAddress> adds = new LinkedList<>();
            while (nis.hasMoreElements()) {
                NetworkInterface ni = nis.nextElement();
                if (!ni.isUp() || ni.isLoopback()) {
                    continue;
                }
                Enumeration<InetAddress> addresses = ni.getInetAddresses();
                while (addresses.hasMoreElements()) {
                    // addFirst reverses the order, so the last interface listed is tried first.
                    adds.addFirst(addresses.nextElement());
                }
            }
            for (InetAddress inetAddress : adds) {
                if (!inetAddress.isLoopbackAddress()) {
                    String hostAddress = inetAddress.getHostAddress();
                    // Only IPv6 text contains a colon.
                    boolean isIPv4 = hostAddress.indexOf(':') < 0;
                    if (useIPv4) {
                        if (isIPv4) {
                            return hostAddress;
                        }
                    } else {
                        if (!isIPv4) {
                            // Strips the zone suffix, e.g. fe80::1%wlan0 becomes FE80::1.
                            int index = hostAddress.indexOf('%');
                            return index < 0 ? hostAddress.toUpperCase() : hostAddress.substring(0, index).toUpperCase();
                        }
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        // Empty string when no address of the requested family exists, or on SocketException.
        return "";
    }

    /**
     * Return whether wifi is enabled.
     *
     * @return {@code true}: enabled<br>{@code false}: disabled
     */

    public static boolean getWifiEnabled(final Context context) {
        @SuppressLint("WrongConstant")
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return false;
        }
        return wifiManager.isWifiEnabled();
    }

    public static void openWirelessSettings(@NonNull Context context) {
        Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public enum NetworkType {
        NETWORK_ETHERNET,
        NETWORK_WIFI,
        NETWORK_5G,
        NETWORK_4G,
        NETWORK_3G,
        NETWORK_2G,
        NETWORK_UNKNOWN,
        NETWORK_NO
    }

    private NetworkTool() {
        // Also blocks instantiation through reflection.
        throw new UnsupportedOperationException("u can't instantiate me...");
    }
}
