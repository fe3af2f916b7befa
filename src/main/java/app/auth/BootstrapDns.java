/*
 * The bootstrap Dns of the DoH client (kind 0, DnsResolver.handler): the DoH hosts are answered
 * from DnsResolver.dohBootstrap, so that DoH works while the system resolver does not; any other
 * host goes to the system lookup.
 */
package app.auth;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Dns;

public final class BootstrapDns implements Dns {
    public final int kind;

    public BootstrapDns(int kind) {
        this.kind = kind;
    }

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        String[] ips = (String[]) DnsResolver.dohBootstrap.get(hostname);
        if (ips == null) {
            return Dns.SYSTEM.lookup(hostname);
        }
        ArrayList<InetAddress> list = new ArrayList<>(ips.length);
        for (String ip : ips) {
            list.add(InetAddress.getByName(ip));
        }
        return list;
    }
}
