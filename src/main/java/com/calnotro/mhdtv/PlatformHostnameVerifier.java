/*
 * Wraps the default host name check in a class of its own; verify returns exactly what the
 * captured default returns, true or false.
 */
package com.calnotro.mhdtv;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Every check is delegated to the platform default verifier, which is captured once when the class
 * loads. Later changes to the default do not affect it.
 */
public final class PlatformHostnameVerifier implements HostnameVerifier {
  private static final HostnameVerifier PLATFORM_VERIFIER =
      HttpsURLConnection.getDefaultHostnameVerifier();

  @Override
  public boolean verify(String hostname, SSLSession session) {
    return PLATFORM_VERIFIER.verify(hostname, session);
  }
}
