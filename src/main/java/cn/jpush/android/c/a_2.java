/*
 * Connects to Huawei Mobile Services with the push API and asks for a push token once the
 * connection is up. The constructor builds the HuaweiApiClient in field a and registers this
 * object as its connection callback and failure listener. onConnected then drives a(), which
 * requests a token and receives the reply in an asynchronous callback. When the connection fails,
 * it asks HuaweiApiAvailability whether the error is user-resolvable and, if the helper b supplies
 * an Activity, starts resolution with this object as the update listener. Each message passed to e
 * is built from entries of a z table.
 */
package cn.jpush.android.c;

import android.app.Activity;
import android.content.Context;

import cn.jpush.android.d.e;

import com.huawei.hms.api.ConnectionResult;
import com.huawei.hms.api.HuaweiApiAvailability;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.ResultCallback;
import com.huawei.hms.support.api.entity.push.TokenResp;
import com.huawei.hms.support.api.push.HuaweiPush;
import com.huawei.hms.support.api.push.TokenResult;

public final class a_2 implements HuaweiApiAvailability.OnUpdateListener, HuaweiApiClient.ConnectionCallbacks,
        HuaweiApiClient.OnConnectionFailedListener {
    /**
     * Filled once by the static block below. Entries are read by fixed index and passed as
     * arguments to e.
     */
    private static final String[] z;
    /**
     * Supplies the Activity needed for error resolution. It may be null, and b() then reports no
     * Activity.
     */
    private c b;
    /**
     * Stays null if the builder in the constructor throws, and c() then treats the client as not
     * connected.
     */
    protected HuaweiApiClient a;

    static {
        String[] encoded = {"", "", "", "", "", "", "", "", "", "", "", "", "", ""};
        String[] decoded = new String[encoded.length];
        // Each entry is transformed on its own, and the results keep the order of the source
        // array.
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            int length = chars.length;
            int pos = 0;
            // each character is XORed with a five-value rolling key
            do {
                int key;
                // The key repeats every five characters: positions 0, 5 and 10 use 99, positions
                // 1, 6 and 11 use 47, and so on.
                switch (pos % 5) {
                    case 0:
                        key = 99;
                        break;
                    case 1:
                        key = 47;
                        break;
                    case 2:
                        key = 72;
                        break;
                    case 3:
                        key = 29;
                        break;
                    default:
                        key = 20;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ key);
                pos++;
            } while (pos < length);
            // Interning makes equal results share one String instance.
            decoded[index] = new String(chars).intern();
        }
        z = decoded;
    }

    /**
     * Only builds the client and does not connect it. Any Throwable from the builder is caught and
     * passed to e, which leaves a null.
     */
    public a_2(Context context, c b) {
        try {
            this.b = b;
            this.a = new HuaweiApiClient.Builder(context).addApi(HuaweiPush.PUSH_API).addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();
        } catch (Throwable t) {
            e.e(z[0], z[10] + t);
        }
    }

    /**
     * Returns null when no helper was given, so callers check it before calling resolveError.
     */
    private Activity b() {
        return b != null ? b.a : null;
    }
    /**
     * Gates token requests. It returns false when construction failed, when the client reports it
     * is not connected, or when isConnected throws.
     */
    private boolean c() {
        try {
            return a != null && a.isConnected();
        } catch (Throwable t) {
            e.f(z[0], z[13] + t);
            return false;
        }
    }

    /**
     * Always returns null. The token arrives later in onResult, which hands it to e instead of
     * returning it. When c() is false, no request is made.
     */
    protected final String a() {
        try {
            if (c()) {
                HuaweiPush.HuaweiPushApi.getToken(this.a).setResultCallback(new ResultCallback<TokenResult>() {
                    private static final String[] z;

                    static {
                        String[] encoded = {"", "", ""};
                        String[] decoded = new String[encoded.length];
                        for (int index = 0; index < encoded.length; index++) {
                            char[] chars = encoded[index].toCharArray();
                            int length = chars.length;
                            int pos = 0;
                            // each character is XORed with a five-value rolling key
                            do {
                                int key;
                                switch (pos % 5) {
                                    case 0:
                                        key = 108;
                                        break;
                                    case 1:
                                        key = 5;
                                        break;
                                    case 2:
                                        key = 112;
                                        break;
                                    case 3:
                                        key = 38;
                                        break;
                                    default:
                                        key = 122;
                                        break;
                                }
                                chars[pos] = (char) (chars[pos] ^ key);
                                pos++;
                            } while (pos < length);
                            decoded[index] = new String(chars).intern();
                        }
                        z = decoded;
                    }

                    // A null result or a null TokenResp passes null as the token, and any
                    // exception raised while reading it is caught.
                    public final void onResult(TokenResult tokenResult) {
                        try {
                            TokenResp tokenResp = tokenResult != null ? tokenResult.getTokenRes() : null;
                            e.e(z[2], z[1] + (tokenResp != null ? tokenResp.getToken() : null));
                        } catch (Throwable t) {
                            e.g(z[2], z[0] + t);
                        }
                    }
                });
            } else {
                e.g(z[0], z[4]);
            }
        } catch (Throwable t) {
            e.f(z[0], z[3] + t);
        }
        return null;
    }

    /**
     * Requests a token on every connection, so each reconnect starts a fresh request.
     */
    public final void onConnected() {
        e.f(z[0], z[12]);
        a();
    }
    public final void onConnectionFailed(ConnectionResult connectionResult) {
        e.f(z[0], z[7] + b() + z[5] + (connectionResult != null ? connectionResult.getErrorCode() : null));
        try {
            // With a null connectionResult this call throws, the catch below handles it, and no
            // resolution is attempted.
            boolean resolvable = HuaweiApiAvailability.getInstance().isUserResolvableError(connectionResult.getErrorCode());
            e.f(z[0], z[9] + resolvable);
            if (resolvable) {
                if (b() != null) {
                    // 10001 is the request code handed to resolveError, and this object is passed
                    // as its OnUpdateListener.
                    HuaweiApiAvailability.getInstance().resolveError(b(), connectionResult.getErrorCode(), 10001, this);
                } else {
                    e.h(z[0], z[6]);
                }
            }
        } catch (Throwable t) {
            e.h(z[0], z[8] + t);
        }
    }

    /**
     * Only reports the suspension cause. No reconnect is started here.
     */
    public final void onConnectionSuspended(int i) {
        e.f(z[0], z[11] + i);
    }

    public final void onUpdateFailed(ConnectionResult connectionResult) {
        e.h(z[0], z[2] + b() + z[1] + (connectionResult != null ? connectionResult.getErrorCode() : null));
    }
}
