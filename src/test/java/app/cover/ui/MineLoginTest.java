package app.cover.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;

import com.dralania.showtime.mememaker.R;
import com.dralania.showtime.mememaker.activity.MainActivity;
import com.dralania.showtime.mememaker.host.AppHost;
import com.dralania.showtime.mememaker.host.ServerTest;
import com.dralania.showtime.mememaker.utils.ApiClient;
import com.dralania.showtime.mememaker.utils.AppPreferences;
import com.facebook.AccessToken;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.config.AppConfig;

/** The Me tab's sign-in, from the login dialog to the server's account and the profile sheet. */
@RunWith(RobolectricTestRunner.class)
public class MineLoginTest extends ServerTest {

    @Test
    public void googleTokenSignsInAndANewAccountSetsItsNameOnTheServer() throws Exception {
        Activity main = newGuestOpensSignIn();
        String guest = AppConfig.userId;
        assertTrue(!guest.isEmpty());
        Dialog login = ShadowDialog.getLatestDialog();
        assertTrue(login.isShowing());
        // Facebook's and Google's own client code open their sign-in screens; the providers' answers can't come here.
        AppHost.tap(login.findViewById(R.id.login_facebook));
        assertEquals("com.facebook.FacebookActivity", shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The host's Play services pass the library's own check, so the Google button shows.
        assertTrue(login.findViewById(R.id.login_google).isShown());
        AppHost.tap(login.findViewById(R.id.login_google));
        Intent google = shadowOf(main).getNextStartedActivity();
        assertEquals("com.google.android.gms.auth.api.signin.internal.SignInHubActivity", google.getComponent().getClassName());

        // The test's own Google account and ID token, as the sign-in screen would return it.
        GoogleSignInAccount account = GoogleSignInAccount.zab("{\"id\":\"g1\",\"tokenId\":\"test-id-token-" + guest
                + "\",\"displayName\":\"Gina\",\"expirationTime\":4102444800,\"obfuscatedIdentifier\":\"g1\",\"grantedScopes\":[]}");
        shadowOf(main).receiveResult(google, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
        AppHost.run(1500);

        assertEquals(guest, AppPreferences.getInstance().getAppUid());
        assertTrue(AppPreferences.getInstance().isUserStatus());
        Dialog profile = ShadowDialog.getLatestDialog();
        assertTrue(profile.isShowing());
        EditText name = profile.findViewById(R.id.profile_name);
        assertEquals("Gina", name.getText().toString());
        name.setText("Gina Lee");
        AppHost.tap(profile.findViewById(R.id.profile_btn));
        AppHost.run(1500);

        assertFalse(profile.isShowing());
        assertEquals("Gina Lee", ((TextView) main.findViewById(R.id.mine_in_name)).getText().toString());
        assertEquals("Gina Lee", serverAccount().getString("nickname"));
    }

    /**
     * Facebook: its login screen's token (the host's), Graph's /me and picture (the server's stand-in),
     * then the server binds the guest and the new account names itself; a later sign-in of the same
     * user from another guest gets that account back.
     */
    @Test
    public void facebookSignInBindsTheGuestAndSigningInAgainReturnsTheAccount() throws Exception {
        String first = facebookSignIn();
        Dialog profile = ShadowDialog.getLatestDialog();
        assertTrue(profile.isShowing());
        assertEquals("Fiona", ((EditText) profile.findViewById(R.id.profile_name)).getText().toString());
        AppHost.tap(profile.findViewById(R.id.profile_btn));
        AppHost.run(1500);
        assertEquals(first, AppPreferences.getInstance().getAppUid());
        assertEquals("Fiona", serverAccount().getString("nickname"));

        AccessToken.setCurrentAccessToken(null); // another install: Facebook's login button offers sign-in again
        String second = facebookSignIn();
        assertFalse(first.equals(second));
        assertEquals(first, AppPreferences.getInstance().getAppUid());
        assertTrue(AppPreferences.getInstance().isUserStatus());
    }

    /** A new guest (its uid in AppConfig.userId) opens Me and taps Sign in; returns Main, the login dialog shown. */
    private static Activity newGuestOpensSignIn() throws Exception {
        AppPreferences.getInstance().setClickCreateNowStatus(true);
        AppPreferences.getInstance().setUserStatus(false);
        AppConfig.userId = "";
        ApiClient.register();
        AppHost.run(500);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.run(1000);
        AppHost.tap(main.findViewById(R.id.main_tab_me));
        AppHost.run(500);
        AppHost.tap(main.findViewById(R.id.mine_out_btn));
        return main;
    }

    /** A new guest opens Me, taps Sign in, then Facebook, and the user "Fiona" signs in there; returns the guest's uid. */
    private static String facebookSignIn() throws Exception {
        Activity main = newGuestOpensSignIn();
        String guest = AppConfig.userId;
        AppHost.tap(ShadowDialog.getLatestDialog().findViewById(R.id.login_facebook));
        Intent facebook = shadowOf(main).getNextStartedActivity();
        shadowOf(main).receiveResult(facebook, Activity.RESULT_OK, AppHost.facebookLoginResult(facebook, server, "fb-user-1", "Fiona"));
        AppHost.run(3000);
        return guest;
    }

    /** The signed-in account as the server holds it. */
    public static JSONObject serverAccount() throws Exception {
        return new JSONObject(AppHost.call(ApiClient::getUserData)).getJSONObject("data");
    }
}
