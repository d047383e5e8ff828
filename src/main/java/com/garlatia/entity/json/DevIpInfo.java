package com.garlatia.entity.json;

/** Network settings (Operation 1). Public fields only: fastjson writes them by these exact names. */
public class DevIpInfo {
	public int Net_DHCP;
	public String Net_IPAddr, Net_Netmask, Net_Gateway, Net_PreferredDNS, Net_SpareDNS;
	public int Net_TCPPort, Net_HTTPPort, Net_ClientPort, Net_MTU;
}
