// Part of the replacement of the app's backend (a small local server, see ReplacementServer):
// the accounts, kept in memory: guests, Google/Facebook sign-in, name and avatar.
package server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

final class Accounts {

    static final class Account {
        final String uid;
        final String token;
        String nickname;
        String portrait = "";
        String googleId;
        String facebookId;

        Account(String uid, String token) {
            this.uid = uid;
            this.token = token;
            this.nickname = "Guest" + uid;
        }

        JsonObject json() {
            JsonObject o = new JsonObject();
            o.addProperty("uid", uid);
            o.addProperty("token", token);
            o.addProperty("nickname", nickname);
            o.addProperty("portrait", portrait);
            o.addProperty("googleBind", googleId != null);
            o.addProperty("facebookBind", facebookId != null);
            o.addProperty("appleBind", false);
            return o;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> byUid = new HashMap<>();
    /** "google:<id>" or "facebook:<id>" -> account. */
    private final Map<String, Account> byProvider = new HashMap<>();
    private long nextUid = 10000001;

    synchronized Account register() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b & 0xff));
        }
        Account account = new Account(String.valueOf(nextUid++), token.toString());
        byUid.put(account.uid, account);
        return account;
    }

    /** The account for this uid and token; null when either is unknown (a wiped account). */
    synchronized Account find(String uid, String token) {
        Account account = byUid.get(uid);
        return account != null && account.token.equals(token) ? account : null;
    }

    /**
     * Signs in with a provider identity: the account already bound to it, else the caller's own
     * account (bound now, if it has no identity of that provider yet), else a new one.
     */
    synchronized Account login(String provider, String identity, Account current) {
        Account bound = byProvider.get(provider + ":" + identity);
        if (bound != null) {
            return bound;
        }
        Account account = current;
        if (account == null || (provider.equals("google") ? account.googleId : account.facebookId) != null) {
            account = register();
        }
        if (provider.equals("google")) {
            account.googleId = identity;
        } else {
            account.facebookId = identity;
        }
        byProvider.put(provider + ":" + identity, account);
        return account;
    }

    synchronized void update(Account account, String nickname, String portrait) {
        if (nickname != null && !nickname.trim().isEmpty()) {
            account.nickname = nickname.trim();
        }
        if (portrait != null && !portrait.isEmpty()) {
            account.portrait = portrait;
        }
    }

    synchronized JsonObject author(String uid) {
        Account account = byUid.get(uid);
        JsonObject o = new JsonObject();
        o.addProperty("uid", uid);
        o.addProperty("nickname", account == null ? "" : account.nickname);
        o.addProperty("portrait", account == null ? "" : account.portrait);
        return o;
    }

    /** A Google ID token is a JWT: its subject names the user. Anything else counts as it is. */
    static String googleIdentity(String idToken) {
        String[] parts = idToken.split("\\.");
        if (parts.length == 3) {
            try {
                String payload = new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8);
                JsonObject claims = JsonParser.parseString(payload).getAsJsonObject();
                if (claims.has("sub")) {
                    return claims.get("sub").getAsString();
                }
            } catch (RuntimeException e) {
                // not a JWT: fall through
            }
        }
        return idToken;
    }
}
