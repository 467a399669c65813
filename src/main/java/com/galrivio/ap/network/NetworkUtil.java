/*
 * Lists this machine's addresses by walking every interface that is up and every address on it.
 */
package com.galrivio.ap.network;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Network helpers about this machine.
 */
public final class NetworkUtil {

	private NetworkUtil() {
	}

	/**
	 * @return the addresses of all network interfaces of this machine that are up, loopback
	 *         included, as text without zone ids (e.g. "127.0.0.1", "::1")
	 * @throws SocketException when the interfaces cannot be read
	 */
	public static List<String> getAllLocalIpAddresses() throws SocketException {
		List<String> addresses = new ArrayList<>();
		for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
			// Down interfaces are skipped, but loopback and link-local addresses are kept.
			if (!networkInterface.isUp()) {
				continue;
			}
			for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
				String text = address.getHostAddress();
				int zone = text.indexOf('%');
				// IPv6 link-local text carries a zone suffix after '%', e.g. fe80::1%eth0; cutting
				// it gives fe80::1, so addresses compare as plain text.
				addresses.add(zone >= 0 ? text.substring(0, zone) : text);
			}
		}
		return addresses;
	}
}
