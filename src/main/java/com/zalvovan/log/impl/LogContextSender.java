/*
 * Posts game and platform log context JSON to the log context service and reports, through
 * OnSendListener, the decrypted context key returned for each side. The four-argument send posts
 * both contexts to "/logcontext"; the three-argument send posts one to "/logcontextOne". Each
 * request is wrapped in a Runnable queued on LogThread, and in the HttpAsyncTask callback
 * resultCode decides which sides succeed, fail or are resent through another send call. Resends
 * happen only while CommonLogManager still holds the key that was sent, and all sends on one
 * instance share the count field that caps attempts.
 */
package com.zalvovan.log.impl;

import android.text.TextUtils;
import android.util.Base64;

import com.zalvovan.Configuration;
import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.log.LogManager.LogThread;
import com.zalvovan.network.HttpAsyncTask;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class LogContextSender {
    private static final String TAG = LogContextSender.class.getSimpleName();

    /**
     * Optional: every callback site checks it for null, so with no listener set, outcomes are
     * silently dropped.
     */
    private OnSendListener onSendListener;

    /**
     * An attempt counter shared by both send methods and every resend on this instance, and never
     * reset. Runs that see 0, 1 or 2 proceed and increment it, so at most three runs send a
     * request; later runs only report failure.
     */
    private int count = 0;

    public void setOnSendListener(OnSendListener onSendListener) {
        this.onSendListener = onSendListener;
    }

    /**
     * The four-argument send reports to both the game and platform methods, and the three-argument
     * send reports only to the pair matching isGame. commonKey carries the key decrypted from the
     * response, which is empty when decryption failed.
     */
    public interface OnSendListener {
        void onSuccessGame(String commonKey);

        void onFailureGame();

        void onSuccessPlatform(String commonKey);

        void onFailurePlatform();
    }

    /**
     * Both contexts go out in one request. The arguments are final because the queued Runnable and
     * the response listener read them after send has returned.
     */
    public void send(final String gameLogContextKey, final String platformLogContextKey
            , final JSONObject gameLogContext, final JSONObject platformLogContext) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "retry count : " + count);
                // Example: the first run sees 0 and proceeds with count 1, and two resends raise
                // it to 3. A fourth run sees 3 > 2 and fails both sides without any request.
                if (count > 2) {
                    if (onSendListener != null) {
                        onSendListener.onFailureGame();
                        onSendListener.onFailurePlatform();
                    }
                    // Returning here skips both count++ and the request, so no network call is
                    // made once the limit is hit.
                    return;
                } else {
                    count++;
                }

                // getLogContextUrl falls back to its default for an empty or invalid session
                // value, so the path is always appended to a usable base.
                final String url = LogConfiguration.getLogContextUrl() + "/logcontext";
                JSONObject body = new JSONObject();
                try {
                    body.put("sdkVersion", Configuration.getMajorVersion());
                    body.put("logContextGameKey", gameLogContextKey);
                    body.put("logContextGameValue", gameLogContext);
                    body.put("logContextPlatformKey", platformLogContextKey);
                    body.put("logContextPlatformValue", platformLogContext);
                } catch (JSONException e) {
                    // If building the body fails, both sides fail without the service being
                    // contacted.
                    e.printStackTrace();

                    if (onSendListener != null) {
                        onSendListener.onFailureGame();
                        onSendListener.onFailurePlatform();
                    }
                    return;
                }

                HttpAsyncTask httpAsyncTask = new HttpAsyncTask(url, "POST");
                // These retry, multiplier and 5-second timeout settings belong to HttpAsyncTask
                // and are separate from the count limit kept here.
                httpAsyncTask.setRetryCount(2);
                httpAsyncTask.setRetryMultiplier(2.0f);
                httpAsyncTask.setTimeoutSecond(5);
                httpAsyncTask.addHeader("Content-type", "application/json");
                httpAsyncTask.execute(body, new HttpAsyncTask.HttpAsyncTaskListener() {
                    @Override
                    public void onReceive(Result result, String data) {
                        // Only a successful transport result is parsed; anything else fails both
                        // sides.
                        if (result.isSuccess()) {
                            Log.d(TAG, "response: " + data);

                            try {
                                // A missing resultCode, postfix or key field makes getInt or
                                // getString throw JSONException, and the catch below turns that
                                // into failure for both sides.
                                JSONObject jsonData = new JSONObject(data);
                                int resultCode = jsonData.getInt("resultCode");
                                // Code 1 carries encrypted keys for both contexts.
                                if (resultCode == 1) {
                                    // postfix selects which numbered IV and key pair to read from
                                    // the session; for example, postfix 3 reads "IV_3" and
                                    // "KEY_3".
                                    int number = jsonData.getInt("postfix");
                                    String iv = LogConfiguration.getIV(number);
                                    // Without both an IV and a key nothing can be decrypted, so
                                    // both sides fail.
                                    if (TextUtils.isEmpty(iv)) {
                                        if (onSendListener != null) {
                                            onSendListener.onFailureGame();
                                            onSendListener.onFailurePlatform();
                                        }
                                    } else {
                                        String key = LogConfiguration.getKey(number);
                                        // The key lookup uses the same postfix number, so the IV
                                        // and key come from the same numbered pair.
                                        if (TextUtils.isEmpty(key)) {
                                            if (onSendListener != null) {
                                                onSendListener.onFailureGame();
                                                onSendListener.onFailurePlatform();
                                            }
                                        } else {
                                            // Both encrypted keys are read before any callback
                                            // runs, so a missing platform key fails both sides
                                            // even if the game key was present.
                                            String gameKey = jsonData.getString("logContextGameKey");
                                            String platformKey = jsonData
                                                    .getString("logContextPlatformKey");
                                            // decrypt returns an empty string on failure, and that
                                            // empty string is still delivered through
                                            // onSuccessGame and onSuccessPlatform.
                                            gameKey = decrypt(iv, key, gameKey);
                                            platformKey = decrypt(iv, key, platformKey);
                                            if (onSendListener != null) {
                                                onSendListener.onSuccessGame(gameKey);
                                                onSendListener.onSuccessPlatform(platformKey);
                                            }
                                        }
                                    }
                                } else if (resultCode == -1) {
                                    int number = jsonData.getInt("postfix");
                                    String iv = LogConfiguration.getIV(number);
                                    if (TextUtils.isEmpty(iv)) {
                                        if (onSendListener != null) {
                                            onSendListener.onFailureGame();
                                            onSendListener.onFailurePlatform();
                                        }
                                    } else {
                                        String key = LogConfiguration.getKey(number);
                                        if (TextUtils.isEmpty(key)) {
                                            if (onSendListener != null) {
                                                onSendListener.onFailureGame();
                                                onSendListener.onFailurePlatform();
                                            }
                                        } else {
                                            String gameKey = jsonData.getString("logContextGameKey");
                                            gameKey = decrypt(iv, key, gameKey);
                                            // The game success is reported before the platform key
                                            // check, so the game callback fires even when the
                                            // platform side then fails.
                                            if (onSendListener != null) {
                                                onSendListener.onSuccessGame(gameKey);
                                            }

                                            // The platform context is resent only if
                                            // CommonLogManager still holds the key this request
                                            // was made with. A changed key means the context is
                                            // stale, so the platform side fails instead.
                                            String contextPlatformKey
                                                    = CommonLogManager.getInstance()
                                                    .getPlatformLogContextKey();
                                            if (!platformLogContextKey
                                                    .equals(contextPlatformKey)) {
                                                if (onSendListener != null) {
                                                    onSendListener.onFailurePlatform();
                                                }
                                            } else {
                                                // The one-sided resend is queued on LogThread and
                                                // draws on the same count.
                                                send(false, contextPlatformKey, platformLogContext);
                                            }
                                        }
                                    }
                                } else if (resultCode == -2) {
                                    int number = jsonData.getInt("postfix");
                                    String iv = LogConfiguration.getIV(number);
                                    if (TextUtils.isEmpty(iv)) {
                                        if (onSendListener != null) {
                                            onSendListener.onFailureGame();
                                            onSendListener.onFailurePlatform();
                                        }
                                    } else {
                                        String key = LogConfiguration.getKey(number);
                                        if (TextUtils.isEmpty(key)) {
                                            if (onSendListener != null) {
                                                onSendListener.onFailureGame();
                                                onSendListener.onFailurePlatform();
                                            }
                                        } else {
                                            String platformKey = jsonData
                                                    .getString("logContextPlatformKey");
                                            platformKey = decrypt(iv, key, platformKey);
                                            if (onSendListener != null) {
                                                onSendListener.onSuccessPlatform(platformKey);
                                            }

                                            String contextGameKey
                                                    = CommonLogManager.getInstance()
                                                    .getGameLogContextKey();
                                            // This is the same staleness check as in the -1
                                            // branch, applied to the game key before the game
                                            // context is resent alone.
                                            if (!gameLogContextKey.equals(contextGameKey)) {
                                                if (onSendListener != null) {
                                                    onSendListener.onFailureGame();
                                                }
                                            } else {
                                                send(true, contextGameKey, gameLogContext);
                                            }
                                        }
                                    }
                                } else if (resultCode == -3 || resultCode == -5) {
                                    String contextGameKey
                                            = CommonLogManager.getInstance()
                                            .getGameLogContextKey();
                                    // When the game key has changed, the game side fails, and the
                                    // platform side is then resent alone or failed by the same key
                                    // check.
                                    if (!gameLogContextKey.equals(contextGameKey)) {
                                        if (onSendListener != null) {
                                            onSendListener.onFailureGame();
                                        }

                                        String contextPlatformKey
                                                = CommonLogManager.getInstance()
                                                .getPlatformLogContextKey();
                                        if (!platformLogContextKey.equals(contextPlatformKey)) {
                                            if (onSendListener != null) {
                                                onSendListener.onFailurePlatform();
                                            }
                                        } else {
                                            send(false, contextPlatformKey, platformLogContext);
                                        }
                                    } else {
                                        String contextPlatformKey
                                                = CommonLogManager.getInstance()
                                                .getPlatformLogContextKey();
                                        // When the game key is unchanged but the platform key has
                                        // changed, the platform side fails and only the game
                                        // context is resent.
                                        if (!platformLogContextKey.equals(contextPlatformKey)) {
                                            if (onSendListener != null) {
                                                onSendListener.onFailurePlatform();
                                            }

                                            // Only the game context is resent; its outcome later
                                            // comes through the one-sided send.
                                            send(true, contextGameKey, gameLogContext);
                                        } else {
                                            // When both keys are unchanged, the whole pair goes
                                            // out again through this same method, which counts as
                                            // another attempt.
                                            send(contextGameKey, contextPlatformKey
                                                    , gameLogContext, platformLogContext);
                                        }
                                    }
                                } else {
                                    // Any other resultCode fails both sides.
                                    if (onSendListener != null) {
                                        onSendListener.onFailureGame();
                                        onSendListener.onFailurePlatform();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();

                                if (onSendListener != null) {
                                    onSendListener.onFailureGame();
                                    onSendListener.onFailurePlatform();
                                }
                            }
                        } else {
                            if (onSendListener != null) {
                                onSendListener.onFailureGame();
                                onSendListener.onFailurePlatform();
                            }
                        }
                    }
                });
            }
        };

        // Queueing means send returns at once; the count check and the request happen when
        // LogThread runs the Runnable.
        LogThread.getInstance().put(runnable);
    }

    /**
     * Single-context variant: isGame selects which callbacks are used and which CommonLogManager
     * key is compared before a resend, and the shared count applies here too.
     */
    public void send(final boolean isGame, final String contextKey, final JSONObject context) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "retry count : " + count);
                if (count > 2) {
                    if (onSendListener != null) {
                        // When the limit is hit, only the selected side fails; the other side's
                        // callbacks are not touched.
                        if (isGame) {
                            onSendListener.onFailureGame();
                        } else {
                            onSendListener.onFailurePlatform();
                        }
                    }
                    return;
                } else {
                    count++;
                }

                // Posts to "/logcontextOne" with the generic logContextKey and logContextValue
                // fields, so the same endpoint is used for either side.
                final String url = LogConfiguration.getLogContextUrl() + "/logcontextOne";
                JSONObject body = new JSONObject();
                try {
                    body.put("sdkVersion", Configuration.getMajorVersion());
                    body.put("logContextKey", contextKey);
                    body.put("logContextValue", context);
                } catch (JSONException e) {
                    e.printStackTrace();

                    if (onSendListener != null) {
                        if (isGame) {
                            onSendListener.onFailureGame();
                        } else {
                            onSendListener.onFailurePlatform();
                        }
                    }
                    return;
                }

                HttpAsyncTask httpAsyncTask = new HttpAsyncTask(url, "POST");
                httpAsyncTask.setRetryCount(2);
                httpAsyncTask.setRetryMultiplier(2.0f);
                httpAsyncTask.setTimeoutSecond(5);
                httpAsyncTask.addHeader("Content-type", "application/json");
                httpAsyncTask.execute(body, new HttpAsyncTask.HttpAsyncTaskListener() {
                    @Override
                    public void onReceive(Result result, String data) {
                        if (result.isSuccess()) {
                            Log.d(TAG, "response: " + data);

                            try {
                                JSONObject jsonData = new JSONObject(data);
                                int resultCode = jsonData.getInt("resultCode");
                                // Code 1: the single key is decrypted with the IV and key picked
                                // by postfix, as in the four-argument send.
                                if (resultCode == 1) {
                                    int number = jsonData.getInt("postfix");
                                    String iv = LogConfiguration.getIV(number);
                                    // An empty IV or key fails the selected side without
                                    // attempting decryption.
                                    if (TextUtils.isEmpty(iv)) {
                                        if (onSendListener != null) {
                                            if (isGame) {
                                                onSendListener.onFailureGame();
                                            } else {
                                                onSendListener.onFailurePlatform();
                                            }
                                        }
                                    } else {
                                        String key = LogConfiguration.getKey(number);
                                        if (TextUtils.isEmpty(key)) {
                                            if (onSendListener != null) {
                                                if (isGame) {
                                                    onSendListener.onFailureGame();
                                                } else {
                                                    onSendListener.onFailurePlatform();
                                                }
                                            }
                                        } else {
                                            String logContextKey = jsonData.getString("logContextKey");
                                            logContextKey = decrypt(iv, key, logContextKey);
                                            if (onSendListener != null) {
                                                if (isGame) {
                                                    onSendListener.onSuccessGame(logContextKey);
                                                } else {
                                                    onSendListener.onSuccessPlatform(logContextKey);
                                                }
                                            }
                                        }
                                    }
                                } else if (resultCode == -4 || resultCode == -5) {
                                    if (isGame) {
                                        String contextGameKey
                                                = CommonLogManager.getInstance()
                                                .getGameLogContextKey();
                                        // The stored key is compared with the one sent, so a
                                        // context whose key was replaced in the meantime is not
                                        // resent.
                                        if (!contextKey.equals(contextGameKey)) {
                                            if (onSendListener != null) {
                                                onSendListener.onFailureGame();
                                            }
                                        } else {
                                            // The resend goes through this method with the same
                                            // context and uses one more unit of count, so repeated
                                            // -4 or -5 replies stop after the limit.
                                            send(true, contextGameKey, context);
                                        }
                                    } else {
                                        String contextPlatformKey
                                                = CommonLogManager.getInstance()
                                                .getPlatformLogContextKey();
                                        if (!contextKey.equals(contextPlatformKey)) {
                                            if (onSendListener != null) {
                                                onSendListener.onFailurePlatform();
                                            }
                                        } else {
                                            send(false, contextPlatformKey, context);
                                        }
                                    }
                                } else {
                                    // Any other code fails the selected side.
                                    if (onSendListener != null) {
                                        if (isGame) {
                                            onSendListener.onFailureGame();
                                        } else {
                                            onSendListener.onFailurePlatform();
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                // Malformed JSON or a missing field lands here and fails the
                                // selected side.
                                e.printStackTrace();

                                if (onSendListener != null) {
                                    if (isGame) {
                                        onSendListener.onFailureGame();
                                    } else {
                                        onSendListener.onFailurePlatform();
                                    }
                                }
                            }
                        } else {
                            // A transport failure fails the selected side.
                            if (onSendListener != null) {
                                if (isGame) {
                                    onSendListener.onFailureGame();
                                } else {
                                    onSendListener.onFailurePlatform();
                                }
                            }
                        }
                    }
                });
            }
        };

        LogThread.getInstance().put(runnable);
    }

    /**
     * Decrypts a Base64 ciphertext with AES in CBC mode and PKCS5 padding, using a Base64 key and
     * IV. Returns an empty string for empty input or for any caught failure, such as bad Base64, a
     * rejected key length or a padding mismatch.
     */
    private String decrypt(String iv, String key, String encrypt) {
        String dec = "";
        // Empty ciphertext returns before any Base64 or cipher work.
        if (TextUtils.isEmpty(encrypt)) {
            return dec;
        }

        try {
            // If any of the three Base64 inputs is malformed, IllegalArgumentException is raised
            // and caught below.
            byte[] enc = Base64.decode(encrypt, Base64.DEFAULT);
            byte[] keyByte = Base64.decode(key, Base64.DEFAULT);
            byte[] ivByte = Base64.decode(iv, Base64.DEFAULT);
            // The key size is whatever the decoded key bytes give; a length AES rejects makes
            // cipher.init throw InvalidKeyException.
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            SecretKeySpec secretKeySpec = new SecretKeySpec(keyByte, "AES");
            IvParameterSpec ivSpec = new IvParameterSpec(ivByte);
            // The IV must decode to the 16-byte AES block size, or init throws
            // InvalidAlgorithmParameterException.
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivSpec);

            byte[] bt = cipher.doFinal(enc);
            // new String(byte[]) decodes with the platform default charset.
            dec = new String(bt);

            return dec;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        }

        // Only failure paths reach here, since success returns inside the try, so dec is still
        // empty.
        Log.w(TAG, "decrypt failure.");
        return dec;
    }
}
