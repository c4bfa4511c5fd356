package fr.prilavia.android.gas_trackr.fragment;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import fr.prilavia.android.gas_trackr.R;
import fr.prilavia.android.gas_trackr.adapter.page.MainPageAdapter;
import fr.prilavia.android.gas_trackr.adapter.spinner.SpinnerProfileAdapter;
import fr.prilavia.android.gas_trackr.application.Master;
import fr.prilavia.android.gas_trackr.async.PostOnTwitter;
import fr.prilavia.android.gas_trackr.datasource.GasInputDAO;
import fr.prilavia.android.gas_trackr.datasource.ProfileDAO;
import fr.prilavia.android.gas_trackr.datasource.TwitterDAO;
import fr.prilavia.android.gas_trackr.manager.DataManager;
import fr.prilavia.android.gas_trackr.model.GasInput;
import fr.prilavia.android.gas_trackr.model.Profile;

import java.io.File;
import java.io.Serializable;
import java.util.List;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Hosts the three-page pager (0 Twitter, 1 dashboard, 2 gas input list), the profile spinner in
 * the action bar, the return from the Twitter sign-in page and the loader that posts a new gas
 * input as a tweet. Profiles, the current profile and the stored Twitter account live in the
 * DataManager singleton, not in this activity.
 */
public class MainActivity extends SherlockFragmentActivity implements ViewPager.OnPageChangeListener, ActionBar.OnNavigationListener, LoaderManager.LoaderCallbacks<Void> {

    private GasInputDAO datasourceGasInput;
    private TwitterDAO datasourceTwitter;
    private ProfileDAO datasourceProfile;
    private ProgressBar mProgressBar;
    public ViewPager mPager;
    private ActionBar actionBar;
    /**
     * Message code sent by the sign-in thread in backFromSignIn to mHandler once the account is
     * stored, or refused.
     */
    protected static final int UPDATE_TWITTER_ACCOUNT = 11;
    /**
     * Position of the current profile inside DataManager.mProfiles, not a database id, even though
     * it is saved under a key ending in "profile_id". It must stay within the list's bounds
     * because implementViewWithData reads mProfiles.get(currentProfileIndex).
     */
    private int currentProfileIndex;
    private int currentItemShown;
    private AccessToken accToken;
    private Twitter mTwitter;
    protected Handler mHandler;
    private MenuItem menuItem;
    EasyTracker easyTracker;
    private Master mMaster;
    private MainPageAdapter mPageAdapter;

    private final String TAG = "MAINACTIVITY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mMaster = (Master) getApplication();
        easyTracker = EasyTracker.getInstance(this);

        // Si premier lancement de l'application on notifie l'utilisateur
        if (getIntent().hasExtra("first_time")) {
            Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_first_time), Toast.LENGTH_SHORT);
            ((TextView)toast.getView().findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            // Clearing the flag lets the check below build the normal view instead of redirecting
            // to profile creation. Removing the extra keeps later reads of this intent from
            // showing the toast again.
            mMaster.firstTime = false;
            getIntent().removeExtra("first_time");
        }

        /**
         *  -----------------------------  Création du premier profil  -----------------------------
         *
         *  Si pas de profil de renseigné on redirige vers la page de création du profil.
         *  Sinon on génère la vue normale (le viewpager avec les 3 fragment) à partir des données
         *  SQLite.
         */
        if(mMaster.firstTime) {
            // finish() is called inside onCreate here, so the layout and the datasources below are
            // never set up on this path.
            profileCreationProcess();
        } else {
            setContentView(R.layout.activity_main);

            mProgressBar = (ProgressBar) findViewById(R.id.progress_main);

            // Init des datasources SQLITE & ActionBar
            datasourceProfile = new ProfileDAO(getApplicationContext());
            datasourceGasInput = new GasInputDAO(getApplicationContext());
            datasourceTwitter = new TwitterDAO(getApplicationContext());
            actionBar = getSupportActionBar();
            // List navigation mode is required for the profile spinner installed by
            // setListNavigationCallbacks. The title is hidden so the spinner takes its place.
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
            actionBar.setDisplayShowTitleEnabled(false);

            // On ouvre la conenction SQLITE et on récupère les données (Profiles + Twitter)
            datasourceProfile.open();
            datasourceTwitter.open();

            /**  -----------------------------  Retour de twitter pour connexion  -----------------------------  */
            boolean isBackFromTwitter = false;
            if (getIntent() != null)
            {
                Uri twitURI = getIntent().getData();

                // Si l'intent vient de Twitter pour authentification.
                if (twitURI != null && twitURI.toString().startsWith("gas-trackr://twitter-client")) {
                    /**
                     *  Avec le compte twitter.
                     */
                    mHandler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            switch (msg.what) {
                                // Si mise à jour du compte suite à ouverture session sur Twitter
                                case UPDATE_TWITTER_ACCOUNT:
                                    // After sign-in, the pager opens on the Twitter page. The menu
                                    // is rebuilt so it shows the connected variant, and the
                                    // profiles are reloaded with the new account, if any.
                                    currentItemShown = 0;
                                    supportInvalidateOptionsMenu();
                                    implementViewWithFullProgress(true);
                                    new ProfilesFromSQLite(0).execute();
                                    break;
                            }
                        }
                    };
                    // On initie une connexion Twitter et on recupere le mTwitter.
                    // On passe l'uri du retour twitter, si et seulement si l'uri n'est pas null
                    initiateTwitter();
                    backFromSignIn(twitURI);

                    // false makes the progress bar visible; the handler's call with true hides it
                    // again once the sign-in has ended.
                    implementViewWithFullProgress(false);

                    isBackFromTwitter = true;
                }
                // On nettoie les data de l'intent pour éviter la boucle de connexion/deconnecion Twitter
                getIntent().setData(null);
            }


            if (!isBackFromTwitter) {
                // Ne s'execute que si l'activité est restaurée à partir d'un état sauvegardé
                if (savedInstanceState != null && savedInstanceState.containsKey("onsave_current_item") && savedInstanceState.get("onsave_current_item") != null) {
                    // On choppe la position de l'oeil
                    currentItemShown = savedInstanceState.getInt("onsave_current_item");
                    currentProfileIndex = savedInstanceState.getInt("onsave_cuurent_profile_id");
                    // On implemente la vue à partir des données déjà chargées (profiles / twitter)
                    implementViewWithData();
                    // Si y'a pas de twitter d'init et qu'y a le réseau on init (permet de reconnecter un compte quand on se balade dans l'app)
                    if (DataManager.getInstance().mTwitter == null && mMaster.isNetworkAvailable(false)) {
                        initiateTwitter();
                        retrieveRequestToken();
                    }
                } else {    // Premier lancement.
                    // A fresh launch opens on page 1, the dashboard.
                    newLaunch(1);
                }
            }
        }

    }


    /**
     *  Nouveau lancement de l'application (que la premiere connexion est OK).
     *  Recupère les données de SQLLITE (interactive)
     *
     */
    public void newLaunch(int currentItem) {
        currentItemShown = currentItem;
        new ProfilesFromSQLite(0).execute();

        // Connexion à Twitter si network et s'il n'est pas déjà initialisé
        if (DataManager.getInstance().mTwitter == null && mMaster.isNetworkAvailable(false)) {
            initiateTwitter();
            retrieveRequestToken();
        }
    }

    /**
     * On cache/réaffiche la barre de progression du chargement (visiblity gone/visibly)
     *
     * @param stopIt
     */
    private void implementViewWithFullProgress(boolean stopIt) {
        // true hides the bar and false shows it.
        mProgressBar.setVisibility((stopIt) ? View.GONE : View.VISIBLE);
    }

    /**
     *  On lance l'activité de création du premier profil si ya pas de profil en DB (=premier lancement)
     *
     */
    public void profileCreationProcess() {
        Intent goCreateFirstProfile = new Intent(this, FirstProfileCreation.class);
        // CLEAR_TOP together with finish() keeps this activity off the back stack while the first
        // profile is created.
        goCreateFirstProfile.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(goCreateFirstProfile);
        finish();
    }


    private void instantiatePager() {
        // On n'affiche pas le viewPager pour le moment
        mPager = (ViewPager) findViewById(R.id.pager);
        // The pager stays hidden until the profiles are loaded; implementViewWithData or
        // ProfilesFromSQLite.onPostExecute shows it.
        mPager.setVisibility(View.GONE);
        mPager.setOnPageChangeListener(this);
        // A limit of 2 keeps all three pages alive, so switching between them does not recreate
        // fragments.
        mPager.setOffscreenPageLimit(2);
    }


    /**
     *  Retourne le Profil par défaut.
     *  Parcours les profils de la liste et return le premier qui a le bool isDefaultProfile true
     *
     */
    private Profile getDefaultProfile(List<Profile> mProfiles) {
        // Returns null when no profile carries the default flag, and callers then store null as
        // the current profile.
        Profile defaultProfile = null;
        // On parcours la liste des profiles afin de trouver le profil par defaut
        for(Profile thisProfile : mProfiles) {
            // Si on trouve le profil par défaut on le return
            if (thisProfile.isDefault_profile()) {
                defaultProfile = thisProfile;
                break;
            }
        }
        return defaultProfile;
    }

    /**
     *  Adapte l'action bar avec le profil list navigation
     *
     */
    private void implementActionBarWithProfileSpinner() {
        SpinnerProfileAdapter adapter = new SpinnerProfileAdapter(getApplicationContext(), DataManager.getInstance().mProfiles);
        actionBar.setListNavigationCallbacks(adapter, this);
    }


    /**
     *  On redéfinit le onResume pour ouvrir les datasources notamment
     *
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Reopened on every resume because onPause closes all three datasources.
        datasourceProfile.open();
        datasourceGasInput.open();
        datasourceTwitter.open();
    }


    /**
     *  On redéfinit le onActivityResult pour déterminer si une modification de profil a eu lieu
     *  et ainsi réafficher le tout d'une manière corrigée.
     *
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request codes are 11 for profile creation, 22 for gas input creation and 33 for
        // profile edition. Success is the code followed by its last digit (111, 222, 333) and
        // failure is the code followed by 0 (110, 220, 330). These pairs must match the results
        // set by the launched activities.
        if (requestCode == 11 && resultCode == 111) {    // Si on a crée un profil
            DataManager.cleanDataWhenProfileChanged();  // On nettoie les données du profil précédent

            // The entry at position 0 of the held list becomes both the current profile and the
            // spinner selection.
            DataManager.getInstance().mProfile = DataManager.getInstance().mProfiles.get(0);
            implementActionBarWithProfileSpinner();
            actionBar.setSelectedNavigationItem(0);
            ((MainPageAdapter)mPager.getAdapter()).refreshView();
        } else if (requestCode == 11 && resultCode == 110) {
            // Message toast après échec création profil
            Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.toast_profile_creation_failed), Toast.LENGTH_SHORT).show();
        } else if (requestCode == 33 && resultCode == 333) {  // Si on a modifié un profil
            // On reouvre tout
            datasourceProfile.open();
            datasourceTwitter.open();
            DataManager.cleanDataWhenProfileChanged();
            // On reget les profils
            new ProfilesFromSQLite(0).execute();
        } else if (requestCode == 33 && resultCode == 330) {
            // Message toast après échec update profil
            Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.toast_profile_edition_failed), Toast.LENGTH_SHORT).show();
        } else if (requestCode == 22 && resultCode == 222) {  // Si on a crée un GasInput
            // Si post twitter après création gasInput
            if (data.hasExtra("post_new_gasinput_on_twitter") && data.getBooleanExtra("post_new_gasinput_on_twitter", false)
                && data.hasExtra("my_new_gasinput") && data.getSerializableExtra("my_new_gasinput") != null
                && data.hasExtra("new_twitter_post") && data.getStringExtra("new_twitter_post") != null) {
                    // On check le réseau et on poste.
                    if(mMaster.isNetworkAvailable(true)) {
                        postGasInputOnTwitter(data.getSerializableExtra("my_new_gasinput"), data.getStringExtra("new_twitter_post"));
                    }
                    data.removeExtra("my_new_gasinput");
                    data.setData(null);
            }

            ((MainPageAdapter)mPager.getAdapter()).refreshView();
        } else if (requestCode == 22 && resultCode == 220) {
            // Message toast après échec création gasInput
            Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.toast_gasinput_creation_failed), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     *  On redéfinit le onRestart pour recharger la liste des profils si elle n'est plus en mémoire
     *
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        datasourceProfile.open();
        // On reget les data si elles ont été perdues
        if(DataManager.getInstance().mProfiles == null) {
            new ProfilesFromSQLite(0).execute();
        }
    }

    /**
     *  On redéfinit le onPause pour fermer les datasources notamment
     *
     */
    @Override
    protected void onPause() {
        // These closes are paired with the opens in onResume.
        datasourceProfile.close();
        datasourceGasInput.close();
        datasourceTwitter.close();

        super.onPause();
    }

    /**
     *  On redéfinit le onSaveInstanceState afın de récupérer la position de l'oeil dans le onCreate
     *  si reprise d'activité (sur restart, activityhelp, nouvelle config...)
     *
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // These key strings, including the "cuurent" spelling, must match exactly the keys read
        // back in onCreate. Before the pager exists (back from Twitter, the account still on its
        // way) nothing is saved, and the restored activity starts as a new launch.
        if (mPager != null) {
            outState.putInt("onsave_current_item", mPager.getCurrentItem());
            outState.putInt("onsave_cuurent_profile_id", currentProfileIndex);
        }
        super.onSaveInstanceState(outState);
    }


    /**
     *  Implémente le menu ActionBar correspondant à la page courante
     *
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        int currentItem;
        // Before the pager exists, the page stored in currentItemShown decides which menu to show.
        if (mPager != null) {
            currentItem = mPager.getCurrentItem();
        } else {
            currentItem = currentItemShown; // Sur le toutdébut
        }
        // Page 0 shows a disconnect or connect menu depending on whether an account is stored. Any
        // position other than 0, 1 or 2 gets no items.
        switch (currentItem) {
            case 0:
                if (DataManager.getInstance().mTwitter != null) {
                    inflater.inflate(R.menu.main_twitter, menu);
                } else {
                    inflater.inflate(R.menu.main_twitter_connect, menu);
                }
                break;
            case 1:
                inflater.inflate(R.menu.main_dashboard, menu);
                break;
            case 2:
                inflater.inflate(R.menu.main_gasinputlist, menu);
                break;
            default:
                break;
        }
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}


    /**
     *  Redéfinit le onPageSelected afin de refresh l'ActionBar à chaque slide de page.
     *  Sinon les entrées ne seraient pas à jour.
     *
     */
    @Override
    public void onPageSelected(int position) {
        // Invalidating makes onCreateOptionsMenu inflate the menu for the newly selected page.
        supportInvalidateOptionsMenu();
        currentItemShown = position;

        if (position == 0) {
            // Test de disponibilité du réseau lors de l'arrivée sur la page Twitter
            mMaster.isNetworkAvailable(true);

            // "&cd" is the Google Analytics screen name field; the app view hit that follows is
            // recorded under it.
            easyTracker.set("&cd", "Twitter");
            easyTracker.send(MapBuilder
                    .createAppView()
                    .build()
            );

        } else if (position == 1) {
            easyTracker.set("&cd", "Home");
            easyTracker.send(MapBuilder
                    .createAppView()
                    .build()
            );
        } else if (position == 2) {
            easyTracker.set("&cd", "Gas Input List");
            easyTracker.send(MapBuilder
                    .createAppView()
                    .build()
            );
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {}


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_add_profile:
                final Intent createProfile = new Intent(getApplicationContext(), ProfileCreation.class);
                startActivityForResult(createProfile, 11);
                break;
            case R.id.action_graph:
                easyTracker.send(MapBuilder
                        .createEvent("from_main_to_graph", "button_press", "goto_graph_view", 5L)
                        .build()
                );

                final Intent graphActivity = new Intent(getApplicationContext(), GraphViewFragment.class);
                startActivity(graphActivity);
                break;
            case R.id.action_edit_profile:
                final Intent updateProfile = new Intent(getApplicationContext(), ProfileCreation.class);
                updateProfile.putExtra("profile_edit", "");
                startActivityForResult(updateProfile, 33);
                break;
            case R.id.action_delete_profile:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // On supprime le profil courant et ses lignes
                        deleteProfile();
                        easyTracker.send(MapBuilder
                                .createEvent("profile_delete", "button_press", "delete_profile_yes", 5L)
                                .build()
                        );
                    }
                });
                builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        easyTracker.send(MapBuilder
                                .createEvent("profile_delete", "button_press", "delete_profile_no", 5L)
                                .build()
                        );
                    }
                });
                builder.setTitle(String.format(getResources().getString(R.string.title_dialog_delete_profile), DataManager.getInstance().mProfile.getName()));
                builder.setMessage(R.string.message_dialog_delete_profile);
                AlertDialog dialog = builder.create();
                dialog.show();
                break;
            case R.id.action_add_line:
                final Intent createGasInput = new Intent(getApplicationContext(), GasInputCreation.class);
                startActivityForResult(createGasInput, 22);
                break;
            case R.id.action_export_data:
                easyTracker.send(MapBuilder
                        .createEvent("data_export", "button_press", "export", 5L)
                        .build()
                );

                // Only 0 is handled by ExportDataFromSQLITE. Any other value yields a null file
                // and the failure toast.
                new ExportDataFromSQLITE().execute(0); // 0 means CSV
                break;
            case R.id.action_refresh:
                easyTracker.send(MapBuilder
                        .createEvent("twitter_refresh", "button_press", "refresh", 30L)
                        .build()
                );

                // On set à null le statut le plus populaire (le bestStatus) afin de permettre au moteur de déterminer le meilleur
                TwitterListFragment.mBestStatusFromTweet = null;
                mPageAdapter.refreshTwitterView();

                // The item is kept so stopMenuItemIfStarted can remove the progress view later;
                // the spinner stays until then.
                menuItem = item;
                menuItem.setActionView(R.layout.progressbar);
                menuItem.expandActionView();
                break;
            case R.id.action_manage_account:
                if (DataManager.getInstance().mTwitter == null) {
                    connectToTwitter();
                } else {
                    diconnectFromTwitter();
                }
                break;
        }
        return true;
    }


    /**
     * Suppression du profil courant
     */
    protected void deleteProfile() {
        // Type -11 deletes the current profile with its gas inputs, then reloads the list.
        new ProfilesFromSQLite(-11).execute();
    }


    /**
     *  Se déconnecte de twitter en supprimant le compte twitter de la DB (mTwitter)
     *
     */
    private void diconnectFromTwitter() {
        // The stored account is deleted before the singleton is cleared, because the delete call
        // receives that same object. Invalidating the menu swaps in the connect variant.
        datasourceTwitter.deleteTwitterAccount(DataManager.getInstance().mTwitter);
        DataManager.getInstance().mTwitter = null;

        mPageAdapter.refreshTwitterView();

        supportInvalidateOptionsMenu();
    }

    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        // Change de profil si nouvelle sélection
        Profile newProfile = DataManager.getInstance().mProfiles.get(itemPosition);
        // Comparing ids makes reselecting the current profile a no-op. If
        // setSelectedNavigationItem below calls back into this method, the ids already match and
        // the work is not repeated.
        if (newProfile != null && DataManager.getInstance().mProfile.getId() != newProfile.getId()) {
            DataManager.cleanDataWhenProfileChanged();  // On nettoie les données du profil précédent

            DataManager.getInstance().mProfile = newProfile;
            // Refresh du view pager
            ((MainPageAdapter)mPager.getAdapter()).refreshView();

            // On set le profil à nouveau dans l'adaper
            implementActionBarWithProfileSpinner();
            // On set le profil spinner à l'ActionBar en position courante
            actionBar.setSelectedNavigationItem(itemPosition);

            currentProfileIndex = itemPosition;
        }
        return true;
    }


    /**
     * -------------------------------------------------------------------------------------------
     * ----------------------------------------  TWITTER  ----------------------------------------
     *
     */
    /**
     *  Demarrage et getInstance sur le singleton de connection twitter
     *
     */
    private void initiateTwitter() {
        // This builds a new Twitter client on every call and keeps it only in the activity field.
        // DataManager.mTwitter holds the stored account, which is a separate object.
        ConfigurationBuilder builder = new ConfigurationBuilder();
        builder.setOAuthConsumerKey("YOUR_TWITTER_CONSUMER_KEY");
        builder.setOAuthConsumerSecret("YOUR_TWITTER_CONSUMER_SECRET");
        Configuration configuration = builder.build();
        TwitterFactory factory = new TwitterFactory(configuration);
        mTwitter = factory.getInstance();
    }

    /**
     *  Mise en place de la page avec la data present en DB
     *
     */
    public void implementViewWithData() {
        // After the process was killed the singleton is empty again: the profiles and the Twitter
        // account are read back from the database, which onCreate has opened.
        if (DataManager.getInstance().mProfiles == null) {
            DataManager.getInstance().mProfiles = datasourceProfile.getAllProfiles();
            DataManager.getInstance().mTwitter = datasourceTwitter.getTwitterAccount();
        }
        // On check si il existe des Profiles dans la liste : Ya-t-il un compte ?
        if (DataManager.getInstance().mProfiles.size()>0) {
            // currentProfileIndex must be a valid position in the list.
            DataManager.getInstance().mProfile = DataManager.getInstance().mProfiles.get(currentProfileIndex);

            // On affiche le viewPager
            instantiatePager();
            // instantiatePager hides the pager, so it is made visible again right after.
            mPager.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.GONE);
            // Mise en place du viewPager/Adapter avec les données à jour
            mPageAdapter = new MainPageAdapter(getSupportFragmentManager(), this);
            mPager.setAdapter(mPageAdapter);

            // On set la page courante
            mPager.setCurrentItem(currentItemShown);

            // Mise en place du spinner relatif aux profiles
            implementActionBarWithProfileSpinner();
            // On set le profile spinner à l'ActionBar sur le profil courant
            actionBar.setSelectedNavigationItem(currentProfileIndex);
        } else {
            profileCreationProcess();
        }
    }


    /**
     *  Récupération du request token Twitter en tâche de fond
     *
     */
    private void retrieveRequestToken() {
        // The request token is a network call, so it runs off the UI thread. It is stored in the
        // Application so it is still available when the browser returns to a new instance of this
        // activity. On TwitterException nothing is stored.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The callback URL must match the scheme checked in onCreate, so that
                    // Twitter's redirect reopens this activity.
                    mMaster.twitterRequestToken = mTwitter.getOAuthRequestToken("gas-trackr://twitter-client");
                } catch (TwitterException e) {
                }
            }
        });
        t.start();
    }


    /**
     *  - Retour de connexion via Twitter. On open la page (une intent VIEW a été envoyé à un webclient twitter).
     *    On vient de twitter donc on l'ouvre et on se connecte (disparait de la vue derrière la page twitter)
     *  - Si l'uri est valide (du schema de capture twitter) on le récupère et on l'ajoute au singleton des données
     *
     */
    private void backFromSignIn(Uri twitURI) {
        if (twitURI != null && twitURI.toString().startsWith("gas-trackr://twitter-client")) {
            // oauth_verifier
            final String oaVerifier = twitURI.getQueryParameter("oauth_verifier");

            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // This uses the request token saved in mMaster by an earlier instance, so
                        // both steps must use the same consumer key and secret.
                        accToken = mTwitter.getOAuthAccessToken(mMaster.twitterRequestToken, oaVerifier);
                        // Reopened because this thread can still be running after onPause has
                        // closed the datasource.
                        datasourceTwitter.open();
                        DataManager.getInstance().mTwitter = datasourceTwitter.createTwitterAccount(generateTwitterAccountBundle());

                        // Notification du mHandler pour mettre à jour la TwitterAL et les mPager.
                        Message.obtain(mHandler, UPDATE_TWITTER_ACCOUNT, null).sendToTarget();
                    } catch (TwitterException e) {
                        // Refused or unreachable: no account, but the pager and profiles still load.
                        Message.obtain(mHandler, UPDATE_TWITTER_ACCOUNT, null).sendToTarget();
                    }
                }
            });


            t.start();
        }
    }


    /**
     *  Génère les bundle du compte utilisé pour créer le mTwitter (en DB)
     *
     */
    protected Bundle generateTwitterAccountBundle() {
        // Valid only after getOAuthAccessToken has set accToken.
        Bundle bundle = new Bundle();
        bundle.putLong("user_id", accToken.getUserId());
        bundle.putString("username", accToken.getScreenName());
        bundle.putString("user_token", accToken.getToken());
        bundle.putString("user_secret", accToken.getTokenSecret());
        return bundle;
    }


    /**
     *  Envoi une intent VIEW recuperer l'uri à travers la connexion Twitter
     *
     */
    public void connectToTwitter() {
        try {
            // The browser shows Twitter's sign-in page, and the redirect returns through the
            // gas-trackr URI into onCreate.
            startActivity(
                    new Intent(Intent.ACTION_VIEW, Uri.parse(mMaster.twitterRequestToken.getAuthenticationURL()))
            );
        } catch (IllegalStateException ie) {
            if(!mTwitter.getAuthorization().isEnabled()){
                System.out.println("OAuth consumer key/secret is not set.");
                System.exit(-1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Poste automatiquement le tweet sur Twitter
     *
     * @param gasInput
     * @param twitterPost
     */
    private void postGasInputOnTwitter(Serializable gasInput, String twitterPost) {
        Bundle data = new Bundle();
        data.putSerializable("my_new_gasinput", gasInput);
        data.putString("new_twitter_post", twitterPost);

        // Si le loader existe déjà et n'a pas été détruit on le relance, sinon on l'init
        if (getSupportLoaderManager().getLoader(111)!=null) {
            getSupportLoaderManager().restartLoader(111, data, this);
        } else {
            getSupportLoaderManager().initLoader(111, data, this);
        }
    }

    @Override
    public Loader<Void> onCreateLoader(int id, Bundle bundle) {
        // Only id 111 builds a loader; any other id returns null.
        return (id == 111) ? new PostOnTwitter(getApplicationContext(), (GasInput)bundle.getSerializable("my_new_gasinput"), bundle.getString("new_twitter_post")) : null;
    }

    @Override
    public void onLoadFinished(Loader<Void> eventListLoader, Void data) {
        easyTracker.send(MapBuilder
                .createEvent("twitter_post", "sharing", "share", 80L)
                .build()
        );

        Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_posted_on_twitter), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onLoaderReset(Loader<Void> eventListLoader) {
    }

    /**
     * Ends the refresh spinner started by action_refresh. Does nothing when no refresh is in
     * progress.
     */
    public void stopMenuItemIfStarted() {
        if (menuItem!= null) {
            menuItem.collapseActionView();
            menuItem.setActionView(null);
            menuItem = null;
        }
    }

    /**
     * -------------------------------------------------------------------------------------------
     * ----------------------------------------  SERVICES  ---------------------------------------
     *
     */
    /**
     *  Récupération de la liste des profils et du compte twitter à partir de SQLITE,
     *  ou suppression du profil courant.
     *
     */
    private class ProfilesFromSQLite extends AsyncTask<Void, Void, Void> {
        /**
         * 0 reloads profiles and the Twitter account; -11 deletes the current profile and then
         * reloads.
         */
        private int type = 0;

        public ProfilesFromSQLite(int type) {
            super();
            this.type = type;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // On n'affiche pas le viewPager pour le moment
            instantiatePager();
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            switch (type) {
                case 0:
                    // Récupère tous les profiles de la DB
                    DataManager.getInstance().mProfiles = datasourceProfile.getAllProfiles();
                    // On check si il existe des Profiles dans la liste : Ya-t-il un compte ?
                    if (DataManager.getInstance().mProfiles.size()>0) {
                        // Dispatche ce Twitter Account
                        DataManager.getInstance().mTwitter = datasourceTwitter.getTwitterAccount();
                    }
                    break;

                case -11:
                    // The gas inputs are deleted first using the current profile's id, and the
                    // default flag is read before the profile row is removed.
                    datasourceGasInput.deleteAllGasInputFromProfile(DataManager.getInstance().mProfile.getId());
                    boolean needANewDefaultProfile = false;
                    // si le profil supprimé est le profil par defaut, le premier de la liste le devient
                    if (DataManager.getInstance().mProfile.isDefault_profile()) {
                        needANewDefaultProfile = true;
                    }
                    // Suppression du profil de la DB
                    datasourceProfile.deleteProfile(DataManager.getInstance().mProfile);
                    DataManager.cleanDataWhenProfileChanged();      // on nettoie les data dans le manager

                    // The list is re-read after the delete. The first remaining profile is
                    // promoted to default both in the database and in memory, so the lookup below
                    // finds it.
                    DataManager.getInstance().mProfiles = datasourceProfile.getAllProfiles();
                    if (needANewDefaultProfile && DataManager.getInstance().mProfiles.size()>0) {
                        datasourceProfile.changeDefaultProfile(DataManager.getInstance().mProfiles.get(0), true);
                        DataManager.getInstance().mProfiles.get(0).setDefault_profile(true);
                    }
                    break;
            }

            // Trouve le profil par defaut dans une liste de profil, il devient le profil courant
            if (DataManager.getInstance().mProfiles.size() > 0) {
                DataManager.getInstance().mProfile = getDefaultProfile(DataManager.getInstance().mProfiles);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // On lance l'activité de création du premier profil si ya pas de profil en DB (=premier lancement)
            switch (type) {
                case 0:
                case -11:
                    // On check si il existe des Profiles dans la liste : Ya-t-il un compte ?
                    if (DataManager.getInstance().mProfiles.size()>0) {
                        // On affiche le viewPager
                        mPager.setVisibility(View.VISIBLE);
                        mProgressBar.setVisibility(View.GONE);
                        // Mise en place du viewPager/Adapter avec les données à jour
                        mPageAdapter = new MainPageAdapter(getSupportFragmentManager(), MainActivity.this);
                        mPager.setAdapter(mPageAdapter);
                        // On set la page courante
                        mPager.setCurrentItem(currentItemShown);


                        // Mise en place du spinner relatif aux profiles
                        implementActionBarWithProfileSpinner();
                        // On set le profile spinner à l'ActionBar sur la position du profil par défaut
                        for (int i = 0; i < DataManager.getInstance().mProfiles.size(); i++) {
                            Profile profile = DataManager.getInstance().mProfiles.get(i);
                            if (profile.isDefault_profile()) {
                                actionBar.setSelectedNavigationItem(i);
                                currentProfileIndex = i;
                                break;
                            }
                        }
                    } else {
                        // Suppressoin du twitter account si ya plus de profil
                        if (type == -11 && DataManager.getInstance().mTwitter!=null) {
                            datasourceTwitter.open();
                            datasourceTwitter.deleteTwitterAccount(DataManager.getInstance().mTwitter);

                        }
                        profileCreationProcess();
                    }
                    break;
            }
        }
    }


    /**
     *  Encapsulation de l'export dans une AsyncTask
     */
    private class ExportDataFromSQLITE extends AsyncTask<Integer, Void, File> {
        private final String TAG = "EXPORT DATAFROMSQLITE ASYNC";

        @Override
        protected File doInBackground(Integer... params) {
            File file = null;
            // Only 0 (CSV) is handled, so any other value returns null.
            switch(params[0]) {
                case 0:
                    file = datasourceGasInput.exportDataAsCSV(DataManager.getInstance().mProfile);
                    break;
            }
            return file;
        }

        @Override
        protected void onPostExecute(File file) {
            super.onPostExecute(file);
            // Le fichier est crée => a priori la data est presente en DB => résultat de l'export
            if(file != null) {
                Resources res = getResources();
                Toast.makeText(getApplicationContext(), String.format(res.getString(R.string.toast_file_exported), file.getAbsolutePath()), Toast.LENGTH_LONG).show();

                // Notification result of export and open file
                NotificationCompat.Builder mBuilder =
                        new NotificationCompat.Builder(getApplicationContext())
                                .setLargeIcon(BitmapFactory.decodeResource(res, R.drawable.ic_notification_gastrackr))
                                .setSmallIcon(R.drawable.ic_notification_export)
                                .setContentTitle(res.getString(R.string.notification_export_title))
                                .setAutoCancel(true)
                                .setContentText(String.format(res.getString(R.string.notification_export_msg), DataManager.getInstance().mProfile.getName()));
                Intent resultIntent = new Intent();
                resultIntent.setAction(Intent.ACTION_VIEW);
                resultIntent.setDataAndType(Uri.fromFile(file), "text/csv");

                TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext());
                stackBuilder.addParentStack(MainActivity.class);
                // Adds the Intent to the top of the stack
                stackBuilder.addNextIntent(resultIntent);
                // Gets a PendingIntent containing the entire back stack
                PendingIntent resultPendingIntent =
                        stackBuilder.getPendingIntent(
                                0,
                                PendingIntent.FLAG_UPDATE_CURRENT
                        );
                mBuilder.setContentIntent(resultPendingIntent);
                NotificationManager mNotificationManager =
                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // mId allows you to update the notification later on.
                mNotificationManager.notify(333, mBuilder.build());

            } else {    // erreur pendant l'export
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_file_export_failed), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // activityStart here and activityStop in onStop are paired so the analytics session
        // follows the visible lifetime of this activity.
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }

}
