/*
 * Decides, per host and port, whether a TLS handshake through the given socket factory succeeds
 * with HTTPS host name checking turned on. isTrusted builds a host:port key, answers from the
 * cache when it can, else opens a socket, handshakes and closes it. Only successes are cached, in
 * a concurrent set, so a failing host is tried again on every call and a host is never dropped
 * once it passed.
 */
package com.landeza.wholefoodsmarket.tls;

import java.io.IOException;
import java.net.URL;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Checks that a host presents a certificate chain the socket factory trusts and that the
 * certificate names the host, by a TLS handshake with it. Hosts that passed are remembered, so each
 * is checked once.
 */
public class HostCertificateValidator {

    private static final Logger LOGGER = LoggerFactory.getLogger(HostCertificateValidator.class);
    /**
     * Read timeout in milliseconds for the socket, 10 seconds, so a silent server cannot block the
     * handshake indefinitely.
     */
    private static final int HANDSHAKE_TIMEOUT_MS = 10000;

    private final SSLSocketFactory sslSocketFactory;
    /**
     * Keys of hosts that passed, e.g. "example.org:443"; the concurrent set lets several threads
     * call isTrusted at once, and two of them may both handshake the same new host, adding the
     * same key twice with no effect.
     */
    private final Set<String> trustedHosts = ConcurrentHashMap.newKeySet();

    public HostCertificateValidator(SSLSocketFactory sslSocketFactory) {
        this.sslSocketFactory = sslSocketFactory;
    }

    /**
     * @return whether the URL's host passed the handshake, host name check included
     */
    public boolean isTrusted(URL url) {
        final String host = url.getHost();
        // A URL without a port uses its protocol's default, so an https URL with no port is keyed
        // and dialled as port 443 and shares its cache entry with one that names 443.
        final int port = url.getPort() == -1 ? url.getDefaultPort() : url.getPort();
        final String hostAndPort = host + ":" + port;
        if (trustedHosts.contains(hostAndPort)) {
            return true;
        }
        // try-with-resources closes the socket whether or not the handshake succeeds; the socket
        // is used only for the check.
        try (SSLSocket socket = (SSLSocket) sslSocketFactory.createSocket(host, port)) {
            socket.setSoTimeout(HANDSHAKE_TIMEOUT_MS);
            // makes the handshake fail when the certificate does not name the host
            SSLParameters parameters = socket.getSSLParameters();
            // Must be set before startHandshake, since the parameters take effect for the
            // handshake that follows.
            parameters.setEndpointIdentificationAlgorithm("HTTPS");
            socket.setSSLParameters(parameters);
            socket.startHandshake();
        } catch (IOException | RuntimeException e) {
            // Any I/O error, including a timeout or an untrusted chain, and any runtime exception
            // from the factory or socket count as not trusted; nothing is cached, so the next call
            // retries.
            LOGGER.warn("Certificate validation of {} failed", hostAndPort, e);
            return false;
        }
        // Reached only after the handshake completed and the socket closed normally.
        trustedHosts.add(hostAndPort);
        return true;
    }
}
