/*
 * Drives MainActivity under Robolectric against the Twitter server that TwitterServer.start runs
 * on port 18089 for the whole class. The tests cover connecting and disconnecting an account, a
 * sign-in that is rotated or refused, deleting the last profile, the nearby price card, posting a
 * shared fill, and going offline. signIn and connect carry the OAuth round trip: the browser
 * intent the app starts is fetched without following redirects, and the gas-trackr URI in the
 * 302's Location header is fed back to MainActivity as an ACTION_VIEW intent. otherUser and postAs
 * act as a second account that writes or reads tweets, and AppDriver.endProcess is called after
 * each test.
 */
package fr.prilavia.android.gas_trackr;

import static fr.prilavia.android.gas_trackr.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import fr.prilavia.android.gas_trackr.adapter.list.TwitterListViewAdapter;
import fr.prilavia.android.gas_trackr.datasource.TwitterDAO;
import fr.prilavia.android.gas_trackr.fragment.GasInputCreation;
import fr.prilavia.android.gas_trackr.fragment.MainActivity;
import fr.prilavia.android.gas_trackr.manager.DataManager;
import twitter4j.GeoLocation;
import twitter4j.Query;
import twitter4j.Status;
import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.RequestToken;
import twitterstub.TwitterServer;

@RunWith(RobolectricTestRunner.class)
public class TwitterTest {

    /**
     * One server for every test in the class; it is started before the first test and stopped with
     * no delay after the last.
     */
    private static HttpServer server;

    @BeforeClass
    public static void startTwitter() throws Exception {
        server = TwitterServer.start(18089);
    }

    @After
    public void endProcess() {
        AppDriver.endProcess();
    }

    @AfterClass
    public static void stopTwitter() {
        server.stop(0);
    }

    /** Connects from the Twitter page: the browser follows the stand-in back into the app. */
    private static MainActivity connect(MainActivity main) throws Exception {
        // A new MainActivity receives the callback URI, not the activity passed in, so callers
        // must continue with the returned instance; idle lets the token exchange finish first.
        MainActivity signedIn = start(MainActivity.class, new Intent(Intent.ACTION_VIEW, signIn(main)));
        idle();
        return signedIn;
    }

    /** Taps connect on the Twitter page and signs in: the address Twitter sends the browser back to. */
    private static Uri signIn(MainActivity main) throws Exception {
        // The Twitter list is found on page 0, so the pager is moved there before the connect
        // button in its first row is clicked.
        main.mPager.setCurrentItem(0);
        idle();
        ListView card = list(main, TwitterListViewAdapter.class);
        row(card, 0).findViewById(R.id.btn_twitter_connect).performClick();
        // The shadow records the browser intent instead of launching it, and the test fetches its
        // URL itself.
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        HttpURLConnection page = (HttpURLConnection) new URL(browser.getDataString()).openConnection();
        // Redirects are turned off so the 302 and its Location header can be checked and returned,
        // rather than consumed by the connection.
        page.setInstanceFollowRedirects(false);
        assertEquals(302, page.getResponseCode());
        Uri back = Uri.parse(page.getHeaderField("Location"));
        assertEquals("gas-trackr", back.getScheme());
        return back;
    }

    /** Another user of the app, signed in. */
    private static Twitter otherUser() throws Exception {
        // Consumer "key"/"secret" and verifier "verifier" complete a full request-token and
        // access-token exchange on the default TwitterFactory configuration.
        Twitter other = new TwitterFactory().getInstance();
        other.setOAuthConsumer("key", "secret");
        RequestToken request = other.getOAuthRequestToken("gas-trackr://twitter-client");
        other.getOAuthAccessToken(request, "verifier");
        return other;
    }

    private static void postAs(String text, double latitude, double longitude) throws Exception {
        otherUser().updateStatus(new StatusUpdate(text).location(new GeoLocation(latitude, longitude)));
    }

    @Test
    public void anAccountIsConnectedThroughTheBrowserAndDisconnected() throws Exception {
        MainActivity main = connect(createFirstProfile("Clio", 48.85, 2.35, "Paris"));
        TwitterDAO dao = new TwitterDAO(main.getApplicationContext());
        dao.open();
        assertNotNull(dao.getTwitterAccount());
        assertEquals(0, main.mPager.getCurrentItem());
        // Refreshing while connected has no assertion; it only has to run without throwing.
        menu(main, R.id.action_refresh);

        // With an account connected, this menu item disconnects: both the stored row and
        // DataManager.mTwitter become null, and the card falls back to the connect layout.
        menu(main, R.id.action_manage_account);
        assertNull(dao.getTwitterAccount());
        assertNull(DataManager.getInstance().mTwitter);
        View card = row(list(main, TwitterListViewAdapter.class), 0);
        assertEquals(View.VISIBLE, card.findViewById(R.id.linearlayout_without_twitter).getVisibility());
        dao.close();
    }

    @Test
    public void aSignInRotatedOrRefusedStillOpensTheMainScreen() throws Exception {
        Uri back = signIn(createFirstProfile("Clio", 48.85, 2.35, "Paris"));
        // rotated while the access token is on its way
        ActivityController<MainActivity> returning = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, back)).create();
        Bundle saved = new Bundle();
        returning.saveInstanceState(saved);
        idle();

        // the browser sends the same answer again: its request token is spent and Twitter refuses it
        MainActivity refused = start(MainActivity.class, new Intent(Intent.ACTION_VIEW, back));
        assertEquals(View.VISIBLE, refused.mPager.getVisibility());
        assertEquals(View.GONE, refused.findViewById(R.id.progress_main).getVisibility());

        // setup(saved) recreates the activity from the bundle saved mid-sign-in, with the original
        // intent; the pager must still become visible.
        MainActivity rotated = Robolectric.buildActivity(MainActivity.class, returning.get().getIntent()).setup(saved).get();
        idle();
        assertEquals(View.VISIBLE, rotated.mPager.getVisibility());
    }

    @Test
    public void deletingTheLastProfileForgetsTheAccount() throws Exception {
        MainActivity main = connect(createFirstProfile("Clio", 48.85, 2.35, "Paris"));
        menu(main, R.id.action_delete_profile);
        // Confirms the deletion dialog; with no profile left, the stored Twitter account must be
        // gone too.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        TwitterDAO dao = new TwitterDAO(main.getApplicationContext());
        dao.open();
        assertNull(dao.getTwitterAccount());
        dao.close();
    }

    @Test
    public void theCardShowsTheCheapestMatchingPriceNearby() throws Exception {
        MainActivity main = connect(createFirstProfile("Clio", 48.85, 2.35, "Paris"));
        // Only the second tweet can win: the first is dearer, the third has no price, the fourth
        // is SP95 and the fifth is #Lyon, even though the last two are cheaper than 1,389.
        postAs("1.459€ #Diesel #GasTrackR #Paris", 48.86, 2.34);
        postAs("1,389€ #Diesel #GasTrackR #Paris #Open 24/7", 48.87, 2.36);
        postAs("Cheaper soon #Diesel #GasTrackR #Paris", 48.86, 2.35);
        postAs("1.299€ #SP95 #GasTrackR #Paris", 48.85, 2.35);
        postAs("1.199€ #Diesel #GasTrackR #Lyon", 45.76, 4.83);
        // Registered at the exact coordinates of the 1,389€ tweet, since ShadowGeocoderService
        // only returns places within 1e-6 degrees of the asked point.
        ShadowGeocoderService.places.add(address(48.87, 2.36, "12 avenue de Flandre"));
        main.mPager.setCurrentItem(1);
        addFill(main, 0, "1.200", "40", "500", "6.0", 48.85, 2.35, "Paris");
        main.mPager.setCurrentItem(0);
        idle();

        menu(main, R.id.action_refresh);
        View card = row(list(main, TwitterListViewAdapter.class), 0);
        // The price is shown as posted, comma and all, followed by a space.
        assertEquals("1,389€ ", text(card, R.id.text_card_twitter_price));
        assertTrue(text(card, R.id.text_card_twitter_who).startsWith("@user"));
        assertEquals("12 avenue de Flandre", text(card, R.id.text_card_twitter_address));
        // The text after the #Open tag, without its hash, becomes the extra info, and its row is
        // shown.
        assertEquals("Open 24/7", text(card, R.id.text_card_twitter_extra_info));
        assertEquals(View.VISIBLE, card.findViewById(R.id.linearlayout_extra_info).getVisibility());
        assertTrue(text(card, R.id.text_card_twitter_when).length() > 0);
        // dearer than the 1.200 paid on average
        ImageView icon = (ImageView) card.findViewById(R.id.img_comparaison);
        // getCreatedFromResId identifies the drawable by the resource it was built from, here the
        // down arrow.
        assertEquals(R.drawable.ic_item_comparaison_down, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    private static android.location.Address address(double latitude, double longitude, String line) {
        android.location.Address address = new android.location.Address(java.util.Locale.getDefault());
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        address.setAddressLine(0, line);
        return address;
    }

    @Test
    public void aSharedFillIsPostedWhereItWasMade() throws Exception {
        MainActivity main = connect(createFirstProfile("Clio", 48.85, 2.35, "Paris"));
        main.mPager.setCurrentItem(1);
        idle();
        menu(main, R.id.action_add_line);
        GasInputCreation creation = next(main, GasInputCreation.class);
        type(creation, R.id.edit_price_per_unit, "1.419");
        type(creation, R.id.edit_total_gas, "40");
        type(creation, R.id.edit_total_distance, "512.3");
        type(creation, R.id.edit_avg_consumption, "5.9");
        locate(creation, 48.8412, 2.3003, "Vaugirard");
        // Ticking share opens a dialog whose extra text is set and confirmed before saving.
        tap(creation, R.id.checkbox_share);
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.text_dialog_extra_tweet)).setText("No queue");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        tap(creation, R.id.btn_save);
        returnResult(main, creation);
        idle();
        // The posting toast confirms the loader ran once the creation result reached MainActivity.
        assertEquals(main.getString(R.string.toast_posted_on_twitter), lastToast());

        Twitter reader = otherUser();
        List<Status> found = reader.search(new Query("#GasTrackR #Vaugirard")).getTweets();
        assertEquals(1, found.size());
        // The tweet is built as price with €, gas tag, #GasTrackR, place tag, then the extra text
        // with a # in front.
        assertEquals("1.419€ #Diesel #GasTrackR #Vaugirard #No queue", found.get(0).getText());
        // The geotag must equal the located coordinates, not the profile's 48.85, 2.35.
        assertEquals(48.8412, found.get(0).getGeoLocation().getLatitude(), 1e-9);
        assertEquals(2.3003, found.get(0).getGeoLocation().getLongitude(), 1e-9);
    }

    @Test
    public void offlineTheTwitterPageSaysSo() throws Exception {
        MainActivity main = connect(createFirstProfile("Clio", 48.85, 2.35, "Paris"));
        main.mPager.setCurrentItem(1);
        idle();
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network reads as offline; the toast only appears once the Twitter page is
        // shown again.
        shadowOf(cm).setActiveNetworkInfo(null);
        main.mPager.setCurrentItem(0);
        idle();
        assertEquals(main.getString(R.string.toast_no_connection), lastToast());
        menu(main, R.id.action_refresh);
        // The empty view lives in the list's parent, so it is searched there.
        View twitterPage = (View) list(main, TwitterListViewAdapter.class).getParent();
        assertEquals(main.getString(R.string.no_data_found_from_twitter), text(twitterPage, android.R.id.empty));
        assertEquals(View.VISIBLE, twitterPage.findViewById(android.R.id.empty).getVisibility());
    }
}
