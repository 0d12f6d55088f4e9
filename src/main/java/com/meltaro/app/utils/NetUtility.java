/*
 * Builds query strings and finds the device's first IPv4 address that is not a loopback address.
 */
package com.meltaro.app.utils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Map;

public class NetUtility {

	/** 拼成 k=v&k=v（值不编码） */
	public static String getHttpURL(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			// Pairs follow the map's iteration order; for example, {a=1, b=2} in a LinkedHashMap
			// gives a=1&b=2, and an empty map gives an empty string.
			sb.append(entry.getKey()).append('=').append(entry.getValue());
		}
		return sb.toString();
	}

	/** 本机IPv4地址，没有时返回 "" */
	public static String getPsdnIp() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						// Returns the first match across all interfaces, in the order the system
						// lists them.
						return address.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return "";
	}
}
