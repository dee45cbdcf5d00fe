// Stand-in for the mediation host's ad object (com.secmtp.sdk.core.api), which no registry serves: what an
// adapter hands back with a loaded or bid native ad.
package com.secmtp.sdk.core.api;

public abstract class BaseAd {
}
