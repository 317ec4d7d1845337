/*
 * Connects a Unity game to Android services. Unity calls public methods on the activity returned
 * by GetInstance, and results come back later as UnitySendMessage calls to fixed object and method
 * names, with payloads that are "TRUE"/"FALSE", empty, or JSON strings. onCreate sets up
 * analytics, remote config, the rewarded-video ad and a DynamoDB client, and checks whether the
 * OBB folder can be read. Firebase event parameters and remote-config defaults are collected in
 * fields, and the next log or set call uses them and then clears them. Google Play Games calls
 * need a signed-in account and return silently without one, while a cloud-save write keeps its
 * payload in fields until its asynchronous commit ends.
 */
package com.game;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Gravity;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.handlers.AsyncHandler;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDBAsyncClient;
import com.amazonaws.services.dynamodbv2.model.AttributeAction;
import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.amazonaws.services.dynamodbv2.model.AttributeValueUpdate;
import com.amazonaws.services.dynamodbv2.model.ComparisonOperator;
import com.amazonaws.services.dynamodbv2.model.Condition;
import com.amazonaws.services.dynamodbv2.model.QueryRequest;
import com.amazonaws.services.dynamodbv2.model.QueryResult;
import com.amazonaws.services.dynamodbv2.model.UpdateItemRequest;
import com.amazonaws.services.dynamodbv2.model.UpdateItemResult;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own RewardedVideoAdListener, so the rewarded-video callbacks further down
 * are methods of this class, registered in onCreate.
 */
public class MachingaActivity extends UnityPlayerActivity implements RewardedVideoAdListener
{
    /**
     * Unity object that receives every sign-in, ad, cloud-save, dynamic-data and key-check
     * callback; only the storage-permission answer goes to a separate object.
     */
    private static final String UNITY_GAME_OBJECT_NAME = "GamePrefs";
    private static final String UNITY_SIGN_IN_GOOGLE_FUNCTION_NAME = "OnSignIn";
    private static final String UNITY_SIGN_OUT_GOOGLE_FUNCTION_NAME = "OnSignOut";
    private static final String UNITY_LOAD_DYNAMIC_DATA = "OnCompleteLoadDynamicData";
    private static final String UNITY_COMPLETED_WRITE_FUNCTION_NAME = "OnCloudSaveWrite";
    private static final String UNITY_CLOUD_SAVE_LOAD_FUNCTION_NAME = "OnCloudSaveLoad";

    private static final String UNITY_LOAD_INTERSTITIAL_FUNCTION_NAME = "OnLoadInterstitialAd";
    private static final String UNITY_CLOSE_INTERSTITIAL_FUNCTION_NAME = "OnCloseInterstitialAd";
    private static final String UNITY_LOAD_REWARD_VIDEO_FUNCTION_NAME = "OnLoadRewardVideoAd";
    private static final String UNITY_CLOSE_REWARD_VIDEO_FUNCTION_NAME = "OnCloseVideoRewardAd";

    /**
     * Request code for the interactive sign-in started after silent sign-in fails;
     * onActivityResult matches it to recognise that result.
     */
    private static final int GOOGLE_PLAY_GAME_RC_SIGN_IN = 9001;

    private static final String ADMOB_ID = "YOUR_ADMOB_APP_ID";
    private static final String ADMOB_TEST_DEVICE_NEXUS_5 = "YOUR_TEST_DEVICE_ID_1";
    private static final String ADMOB_TEST_DEVICE_NEXUS_6 = "YOUR_TEST_DEVICE_ID_2";

    // *** AMAZON DATABASE ***
    private static final String UNITY_AMAZON_DB_FUNCTION_NAME = "OnAmazonDB";
    /**
     * Cognito identity pool used by the caching credentials provider built in onCreate.
     */
    private static final String AMAZON_KEY = "YOUR_COGNITO_IDENTITY_POOL_ID";
    /**
     * Table queried and updated by AmazonCheckRewardKey through its "key" attribute.
     */
    private static final String AMAZON_TABLE = "machinga-zombie-waves-2-keys";
    private CognitoCachingCredentialsProvider m_amazonCredentials = null;
    private AmazonDynamoDBAsyncClient m_amazonDatabaseClient = null;


    // *** OBB INFO ***
    private static final String UNITY_PERMISSION_OBJECT_NAME = "PermissionManager";
    private static final String UNITY_READ_PERMISSION_FUNCTION_NAME = "OnReadPermission";
    /**
     * Request code sent with the storage permission request and checked in
     * onRequestPermissionsResult to pick out its answer.
     */
    private static final int READ_PERMISSION_ID = 12348765;

    // *** BUILD INFO ***
    private static final int DEBUG_SEQUENCE_COUNT = 11;

    /**
     * Assigned at the start of onCreate so that Unity-side code can reach the running activity; it
     * stays null until onCreate has run.
     */
    private static MachingaActivity s_instance = null;

    /**
     * Same object as this. Anonymous listeners and runnables use it where "this" would mean the
     * listener itself.
     */
    private Activity m_activityInstance = null;
    private FirebaseAnalytics m_analytics = null;
    private FirebaseRemoteConfig m_remoteConfig = null;
    private InterstitialAd m_interstitialAd = null;
    private RewardedVideoAd m_rewardVideoAd = null;
    /**
     * Set by onRewarded while a video plays, then read and reset by onRewardedVideoAdClosed so
     * Unity learns whether the reward was earned; each new video load also clears it.
     */
    private boolean m_completedRewardVideoAd = false;
    /**
     * Holds defaults added by RemoteConfigAddDefault until RemoteConfigSetDefaults passes them to
     * remote config and drops the map.
     */
    private Map<String, Object> m_remoteConfigDefaults;

    /**
     * The description, played time and buffer carry one cloud-save write from
     * GooglePlayGamesWriteCloudSave into its asynchronous snapshot callbacks.
     */
    private String m_cloudSaveDescription = null;
    private long m_cloudSaveTime = 0;
    /**
     * A non-null buffer marks a write in progress. New write requests return at once until a
     * completion or failure callback sets it back to null.
     */
    private byte[] m_cloudSaveBuffer = null;

    /**
     * Result of the OBB check in onCreate, returned unchanged by ObbIsEnableRead.
     */
    private boolean m_isReadObbEnable = false;

    public static final String LEADERBOARD_SNIPER = "CgkIovaDw_wKEAIQBw";
    public static final String LEADERBOARD_BOW = "CgkIovaDw_wKEAIQCQ";
    public static final String LEADERBOARD_CEMETERY = "CgkIovaDw_wKEAIQAw";
    public static final String LEADERBOARD_FASTFOOD = "CgkIovaDw_wKEAIQAg";
    public static final String LEADERBOARD_GRENADE = "CgkIovaDw_wKEAIQCg";
    public static final String LEADERBOARD_FLY_ZOMBIE = "CgkIovaDw_wKEAIQCA";
    public static final String LEADERBOARD_SUBWAY = "CgkIovaDw_wKEAIQBQ";
    public static final String LEADERBOARD_CITY = "CgkIovaDw_wKEAIQBA";
    public static final String LEADERBOARD_PORT = "CgkIovaDw_wKEAIQBg";

    /**
     * Fixed order of the leaderboards that GooglePlayGamesLoadDynamicData queries; the size of
     * nine must grow with any new assignment below, or the static block fails with an index error.
     */
    private static final String[] LEADERBOARDS = new String[9];
    static {
        LEADERBOARDS[0] = LEADERBOARD_SNIPER;
        LEADERBOARDS[1] = LEADERBOARD_BOW;
        LEADERBOARDS[2] = LEADERBOARD_CEMETERY;
        LEADERBOARDS[3] = LEADERBOARD_FASTFOOD;
        LEADERBOARDS[4] = LEADERBOARD_GRENADE;
        LEADERBOARDS[5] = LEADERBOARD_FLY_ZOMBIE;
        LEADERBOARDS[6] = LEADERBOARD_SUBWAY;
        LEADERBOARDS[7] = LEADERBOARD_CITY;
        LEADERBOARDS[8] = LEADERBOARD_PORT;
    }

    /**
     * Parameters collected for the next FirebaseLogEvent; null means the next event is sent
     * without parameters.
     */
    private Bundle m_firebaseEventBundle = null;

    /**
     * Sets the instance field first and assigns every service field and the OBB flag, then calls
     * the parent onCreate last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        s_instance = this;

        m_remoteConfigDefaults = new HashMap<>();

        m_analytics = FirebaseAnalytics.getInstance(this);
        m_remoteConfig = FirebaseRemoteConfig.getInstance();

        m_activityInstance = this;

        MobileAds.initialize(this, ADMOB_ID);
        // One shared rewarded-video instance; its callbacks come to this activity for as long as
        // it lives.
        m_rewardVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        m_rewardVideoAd.setRewardedVideoAdListener(this);

        // The DynamoDB async client signs its requests with these Cognito credentials and is set
        // to the same US_EAST_2 region.
        m_amazonCredentials = new CognitoCachingCredentialsProvider(
                getApplicationContext(),
                AMAZON_KEY,
                Regions.US_EAST_2);

        m_amazonDatabaseClient = new AmazonDynamoDBAsyncClient(m_amazonCredentials);
        m_amazonDatabaseClient.setRegion(Region.getRegion(Regions.US_EAST_2));

        // The OBB counts as readable when the first file in the OBB folder can be opened
        try{
            // A missing OBB folder counts as readable. An existing folder is readable only if it
            // lists at least one file and that file opens; a null or empty listing gives false.
            if(getObbDir().exists())
            {
                String[] obbFiles = getObbDir().list();
                if(obbFiles == null || obbFiles.length <= 0) {
                    m_isReadObbEnable = false;
                } else {
                    File obb = getObbDir().listFiles()[0];
                    // The reader only tests access and is closed at once without reading. A file
                    // that cannot be opened throws FileNotFoundException, an IOException, which
                    // sets the flag to false below.
                    new BufferedReader(new FileReader(obb)).close();
                    m_isReadObbEnable = true;
                }
            }
            else
            {
                m_isReadObbEnable = true;
            }
        }
        catch(IOException ex)
        {
            m_isReadObbEnable = false;
        }

        // The parent onCreate runs after all fields above are assigned.
        super.onCreate(savedInstanceState);
    }

    /**
     * Returns the activity recorded by the most recent onCreate, or null if none has run yet.
     */
    public static MachingaActivity GetInstance()
    {
        return s_instance;
    }

    public boolean ObbIsEnableRead()
    {
        return m_isReadObbEnable;
    }

    /**
     * Shows the system permission dialog on the UI thread. The answer arrives later in
     * onRequestPermissionsResult, which forwards it to Unity.
     */
    public void ReadStoragePermissionRequest() {

        runOnUiThread(new Runnable() {
            public void run() {
                ActivityCompat.requestPermissions(m_activityInstance, new String[]{ Manifest.permission.READ_EXTERNAL_STORAGE }, READ_PERMISSION_ID);
            }
        });
    }

    /**
     * Asks Android whether an explanation should come before the next request, and sends TRUE or
     * FALSE to the same Unity handler used for the grant result, so Unity has to know which of the
     * two calls it made.
     */
    public void ReadStoragePermissionRequestRationale() {

        runOnUiThread(new Runnable() {
            public void run() {

                if(ActivityCompat.shouldShowRequestPermissionRationale(m_activityInstance, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    UnityPlayer.UnitySendMessage(UNITY_PERMISSION_OBJECT_NAME, UNITY_READ_PERMISSION_FUNCTION_NAME, "TRUE");
                }
                else {
                    UnityPlayer.UnitySendMessage(UNITY_PERMISSION_OBJECT_NAME, UNITY_READ_PERMISSION_FUNCTION_NAME, "FALSE");
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if(requestCode == READ_PERMISSION_ID) {
            // An empty grantResults array, which Android gives when the request is cancelled, is
            // reported as FALSE, the same as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                UnityPlayer.UnitySendMessage(UNITY_PERMISSION_OBJECT_NAME, UNITY_READ_PERMISSION_FUNCTION_NAME, "TRUE");
            }
            else {
                UnityPlayer.UnitySendMessage(UNITY_PERMISSION_OBJECT_NAME, UNITY_READ_PERMISSION_FUNCTION_NAME, "FALSE");
            }
        }

        // The parent is called for every request code, so other permission requests still reach
        // their handlers.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Logs the event with the parameters collected since the last log, then clears them so each
     * set is used by exactly one event. Example: FirebaseEventAddParameter("level", 3) followed by
     * FirebaseLogEvent("win") sends win with level=3, and a following FirebaseLogEvent("lose")
     * sends lose with no parameters.
     */
    public void FirebaseLogEvent(String event)
    {
        m_analytics.logEvent(event, m_firebaseEventBundle);
        m_firebaseEventBundle = null;
    }

    public void FirebaseSetCurrentScreen(String screenName)
    {
        m_analytics.setCurrentScreen(this, screenName, null);
    }

    /**
     * Creates the parameter bundle on first use. Reusing a name replaces the earlier value,
     * whatever its type.
     */
    public void FirebaseEventAddParameter(String name, int value)
    {
        if(m_firebaseEventBundle == null)
        {
            m_firebaseEventBundle = new Bundle();
        }
        m_firebaseEventBundle.putInt(name, value);
    }

    /**
     * String form of the call above; it adds to the same bundle.
     */
    public void FirebaseEventAddParameter(String name, String value)
    {
        if(m_firebaseEventBundle == null)
        {
            m_firebaseEventBundle = new Bundle();
        }
        m_firebaseEventBundle.putString(name, value);
    }

    /**
     * Float form of the call above; it adds to the same bundle.
     */
    public void FirebaseEventAddParameter(String name, float value)
    {
        if(m_firebaseEventBundle == null)
        {
            m_firebaseEventBundle = new Bundle();
        }
        m_firebaseEventBundle.putFloat(name, value);
    }

    /**
     * Adds to the defaults map, creating a new one if RemoteConfigSetDefaults used up the last. A
     * repeated key keeps only its latest value.
     */
    public void RemoteConfigAddDefault(String key, String value)
    {
        if(m_remoteConfigDefaults == null)
        {
            m_remoteConfigDefaults = new HashMap<>();
        }
        m_remoteConfigDefaults.put(key, value);
    }

    public void RemoteConfigAddDefault(String key, long value)
    {
        if(m_remoteConfigDefaults == null)
        {
            m_remoteConfigDefaults = new HashMap<>();
        }
        m_remoteConfigDefaults.put(key, value);
    }

    public void RemoteConfigAddDefault(String key, float value)
    {
        if(m_remoteConfigDefaults == null)
        {
            m_remoteConfigDefaults = new HashMap<>();
        }
        m_remoteConfigDefaults.put(key, value);
    }

    public void RemoteConfigAddDefault(String key, boolean value)
    {
        if(m_remoteConfigDefaults == null)
        {
            m_remoteConfigDefaults = new HashMap<>();
        }
        m_remoteConfigDefaults.put(key, value);
    }

    /**
     * Passes all collected defaults in one call and drops the map, so the next AddDefault starts a
     * fresh batch.
     */
    public void RemoteConfigSetDefaults()
    {
        m_remoteConfig.setDefaults(m_remoteConfigDefaults);
        m_remoteConfigDefaults = null;
    }

    public void RemoteConfigActiveFetch()
    {
        // The argument is the cache expiry in seconds (one hour), so a fetch within that time may
        // return cached values. On success the fetched values are activated at once, so later
        // getters return them.
        m_remoteConfig.fetch(3600)
          .addOnCompleteListener(this, new OnCompleteListener<Void>() {
              @Override
              public void onComplete(@NonNull Task<Void> task) {
                  if (task.isSuccessful()) {
                      m_remoteConfig.activateFetched();
                      Log.d("Machinga", "Remote Config Completed Fetch");
                  }
                  else
                  {
                      Log.d("Machinga", "Remote Config Faild Fetch");
                  }
              }
          });
    }

    /**
     * These getters read the active values, which are the defaults until a fetch has been
     * activated.
     */
    public long RemoteConfigGetLong(String key)
    {
        return m_remoteConfig.getLong(key);
    }

    public String RemoteConfigGetString(String key)
    {
        return m_remoteConfig.getString(key);
    }

    public double RemoteConfigGetDouble(String key)
    {
        return m_remoteConfig.getDouble(key);
    }

    public boolean RemoteConfigGetBoolean(String key)
    {
        return m_remoteConfig.getBoolean(key);
    }

    /**
     * Builds the request used for both interstitial and rewarded loads, with two registered test
     * devices, one keyword and child-directed treatment turned off.
     */
    private AdRequest AdmobCreateRequest()
    {
        return new AdRequest.Builder()
                .addTestDevice(ADMOB_TEST_DEVICE_NEXUS_5)
                .addTestDevice(ADMOB_TEST_DEVICE_NEXUS_6)
                .addKeyword("Game")
                .tagForChildDirectedTreatment(false)
                .build();
    }

    /**
     * Replaces any earlier interstitial with a new one for the given ad unit. Unity gets TRUE or
     * FALSE when loading ends and an empty message when the ad closes. A show call made before
     * loading finishes does nothing.
     */
    public void AdmobLoadInterstitial(String id)
    {
        m_interstitialAd = new InterstitialAd(this);
        m_interstitialAd.setAdUnitId(id);

        m_interstitialAd.setAdListener(new AdListener()
        {
            public void onAdLoaded()
            {
                UnityPlayer.UnitySendMessage(UNITY_GAME_OBJECT_NAME, UNITY_LOAD_INTERSTITIAL_FUNCTION_NAME, "TRUE");
            }

            public void onAdFailedToLoad(int errorCode)
            {
                UnityPlayer.UnitySendMessage(UNITY_GAME_OBJECT_NAME, UNITY_LOAD_INTERSTITIAL_FUNCTION_NAME, "FALSE");
                Log.d("Machinga","Faild Load Interstitial: " + errorCode);
            }

            public void onAdClosed()
            {
                // Code to be executed when the interstitial ad is closed.
                UnityPlayer.UnitySendMessage(UNITY_GAME_OBJECT_NAME, UNITY_CLOSE_INTERSTITIAL_FUNCTION_NAME, "");
            }
        });

        // The listener is set before loadAd is called, so the load callbacks always reach it.
        runOnUiThread(new Runnable() {
            public void run() {
                m_interstitialAd.loadAd(AdmobCreateRequest());
            }
        });
    }

    /**
     * Shows the ad only if an interstitial exists and has loaded; otherwise nothing happens and
     * Unity is not told.
     */
    public void AdmobShowInterstitial()
    {
        runOnUiThread(new Runnable() {
            public void run() {
                if (m_interstitialAd != null && m_interstitialAd.isLoaded()) {
                    m_interstitialAd.show();
                }
            }
        });
    }

    /**
     * Clears the reward flag before loading, so a reward from an earlier video cannot count for
     * this one.
     */
    public void AdmobLoadRewardVideo(final String id)
    {
        m_completedRewardVideoAd = false;
        runOnUiThread(new Runnable() {
            public void run() {
                m_rewardVideoAd.loadAd(id, AdmobCreateRequest());
            }
        });
    }

    /**
     * Shows the video only if it has loaded; otherwise the call does nothing.
     */
    public void AdmobShowRewardVideo()
    {
        runOnUiThread(new Runnable() {
            public void run() {
                if (m_rewardVideoAd.isLoaded()) {
                    m_rewardVideoAd.show();
                }
            }
        });
    }

    /**
     * TRUE here and FALSE from onRewardedVideoAdFailedToLoad both go to the same Unity load
     * handler.
     */
    @Override
    public void onRewardedVideoAdLoaded() {
        UnityPlayer.UnitySendMessage(UNITY_GAME_OBJECT_NAME, UNITY_LOAD_REWARD_VIDEO_FUNCTION_NAME, "TRUE");
    }

    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoStarted() {

    }

    /**
     * Reports TRUE only if onRewarded ran before the close, then resets the flag. Example: the
     * user watches to the end, onRewarded sets the flag, and the close sends TRUE; the user closes
     * early, no reward arrives, and the close sends FALSE.
     */
    @Override
    public void onRewardedVideoAdClosed() {
        UnityPlayer.UnitySendMessage(UNITY_GAME_OBJECT_NAME, UNITY_CLOSE_REWARD_VIDEO_FUNCTION_NAME, m_completedRewardVideoAd ? "TRUE" : "FALSE");
        m_completedRewardVideoAd = false;
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        m_completedRewardVideoAd = true;
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        UnityPlayer.UnitySendMessage(UNITY_GAME_OBJECT_NAME, UNITY_LOAD_REWARD_VIDEO_FUNCTION_NAME, "FALSE");
        Log.d("Machinga","Faild Load Reward Video: " + errorCode);
    }

    @Override
    public void onRewardedVideoCompleted() {

    }

    /**
     * True only for SUCCESS. Missing, outdated or disabled Play services all give false.
     */
    public boolean GooglePlayGamesIsAvailable()
    {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS;
    }

    /**
     * Uses the cached last account, so the check needs no network call.
     */
    public boolean GooglePlayGameIsSignIn()
    {
        return GoogleSignIn.getLastSignedInAccount(this) != null;
    }

    /**
     * Public entry point for sign-in. It always tries silent sign-in first, and that path falls
     * back to the interactive flow.
     */
    public void GooglePlayGamesSignIn()
    {
        GooglePlayGamesSignInSilent();
    }

    /**
     * On success the games client uses the Unity view for popups, places them at the top centre,
     * and Unity receives OnSignIn. On failure the interactive sign-in intent is started, and its
     * outcome comes back through onActivityResult under GOOGLE_PLAY_GAME_RC_SIGN_IN.
     */
    private void GooglePlayGamesSignInSilent()
    {
        GoogleSignIn.getClient(this, GooglePlayGamesCreateSignInOptions()).silentSignIn()
                .addOnSuccessListener(new OnSuccessListener<GoogleSignInAccount>() {
                    @Override
                    public void onSuccess(GoogleSignInAccount googleSignInAccount) {
                        Games.getGamesClient(m_activityInstance, googleSignInAccount).setViewForPopups(mUnityPlayer.getView());
                        Games.getGamesClient(m_activityInstance, googleSignInAccount).setGravityForPopups(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

                        UnityPlayer.UnitySendMessage(UNITY_GAME_OBJECT_NAME, UNITY_SIGN_IN_GOOGLE_FUNCTION_NAME, "");
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {

                        GoogleSignInOptions signInOptions = GooglePlayGamesCreateSignInOptions();
                        Intent intent = GoogleSignIn.getClient(m_activityInstance, signInOptions).getSignInIntent();
                        m_activityInstance.startActivityForResult(intent, GOOGLE_PLAY_GAME_RC_SIGN_IN);
                    }
                });
    }

    /**
     * Default games sign-in plus the Drive app-folder scope. The silent and interactive paths both
     * build their options here, so they ask for the same scopes.
     */
    private GoogleSignInOptions GooglePlayGamesCreateSignInOptions()
    {
        return new GoogleSignInOptions
                .Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                .requestScopes(Drive.SCOPE_APPFOLDER)
                .build();
    }

    /**
     * Signs out with the plain default games options. Unity receives OnSignOut only when sign-out
     * succeeds; a failure sends nothing.
     */
    public void GooglePlayGamesSignOut()
    {
        GoogleSignIn.getClient(this, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).signOut()
                .addOnSuccessListener(this, new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {

                        UnityPlayer.UnitySendMessage(UNITY_GAME_OBJECT_NAME, UNITY_SIGN_OUT_GOOGLE_FUNCTION_NAME, "");
                    }
                });
    }

    /**
     * Does nothing when no one is signed in. The unlock is sent without waiting, and no result
     * goes back to Unity.
     */
    public void GooglePlayGamesUnlockAchievement(String id)
    {
        if(GooglePlayGameIsSignIn() == false)
        {
            return;
        }

        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
        Games.getAchievementsClient(this, account).unlock(id);
    }

    /**
     * Casts the long down to int, so values above Integer.MAX_VALUE wrap around; for example
     * 4294967297 becomes 1.
     */
    public void GooglePlayGamesIncrementAchievement(String id, long value)
    {
        GooglePlayGamesIncrementAchievement(id, (int)(value));
    }

    public void GooglePlayGamesIncrementAchievement(String id, int value)
    {
        if(GooglePlayGameIsSignIn() == false)
        {
            return;
        }

        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
        Games.getAchievementsClient(this, account).increment(id, value);
    }

    /**
     * Scores are dropped when no one is signed in; the submit does not wait for a result.
     */
    public void GooglePlayGamesLeaderboardPostScore(String id, long score)
    {
        if(GooglePlayGameIsSignIn() == false)
        {
            return;
        }

        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(id, score);
    }

    /**
     * For each leaderboard, loads the player's own score and the top three scores, then all
     * achievements and the player ID, waits for every task, and sends one JSON object to Unity.
     * The object has playerID, achievementsData (an array) and leaderboardsData, which holds one
     * object per leaderboard with ID, displayName, playerScore when the player has a score, and
     * scores for the top entries.
     */
    public void GooglePlayGamesLoadDynamicData()
    {
        if(GooglePlayGameIsSignIn() == false)
        {
            return;
        }

        runOnUiThread(new Runnable() {
            public void run() {

                final LeaderboardsClient leaderboardsClient = Games.getLeaderboardsClient(m_activityInstance, GoogleSignIn.getLastSignedInAccount(m_activityInstance));
                final AchievementsClient achievementsClient = Games.getAchievementsClient(m_activityInstance, GoogleSignIn.getLastSignedInAccount(m_activityInstance));
                final PlayersClient playersClient = Games.getPlayersClient(m_activityInstance, GoogleSignIn.getLastSignedInAccount(m_activityInstance));

                // scheduledTasks holds every task in the order it was issued. The other two lists
                // only mark which tasks are player-score or player-ID tasks, tested with contains
                // while reading results.
                final List<Task<?>> scheduledTasks = new ArrayList<>();
                final List<Task<?>> playerScoreTasks = new ArrayList<>();
                final List<Task<?>> playerIDTasks = new ArrayList<>();

                for (int i = 0; i < LEADERBOARDS.length; ++i) {

                    // A player-centred load with one result returns only the player's own row, if
                    // there is one. The last argument forces a reload past cached data.
                    Task<AnnotatedData<LeaderboardsClient.LeaderboardScores>> playerScoreTask = leaderboardsClient.loadPlayerCenteredScores(LEADERBOARDS[i], LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC, 1, true);
                    playerScoreTasks.add(playerScoreTask);

                    scheduledTasks.add(playerScoreTask);
                    // Top three scores for the same leaderboard, added right after its
                    // player-centred task.
                    scheduledTasks.add(leaderboardsClient.loadTopScores(LEADERBOARDS[i], LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC, 3));
                }

                scheduledTasks.add(achievementsClient.load(true));

                Task<String> playIdTask = playersClient.getCurrentPlayerId();
                playerIDTasks.add(playIdTask);
                scheduledTasks.add(playIdTask);

                // whenAll succeeds only if every scheduled task succeeded. If any load fails,
                // every result below is skipped and Unity receives just an empty leaderboardsData
                // array.
                Tasks.whenAll(scheduledTasks).addOnCompleteListener(new OnCompleteListener<Void>()
                {
                    @Override
                    public void onComplete(@NonNull Task<Void> voidTask) {

                        JSONObject json = new JSONObject();
                        JSONArray leaderboardsJsonArray = new JSONArray();
                        Map<String, JSONObject> leaderboards = new HashMap<>();

                        try {

                            for (int i = 0; i < scheduledTasks.size(); ++i) {
                                if (voidTask.isSuccessful()) {

                                    // The player-ID task yields a String, not AnnotatedData, so it
                                    // is handled and skipped before the cast below.
                                    if (playerIDTasks.contains(scheduledTasks.get(i))) {

                                        json.put("playerID", scheduledTasks.get(i).getResult());
                                        continue;
                                    }

                                    AnnotatedData<?> result = (AnnotatedData<?>) scheduledTasks.get(i).getResult();

                                    if (result.get() instanceof AchievementBuffer) {
                                        // Each data buffer is converted into JSON values and then
                                        // released, because such buffers hold resources until
                                        // released.
                                        json.put("achievementsData", AchievementBufferConvertToJson((AchievementBuffer) result.get()));
                                        ((AchievementBuffer) result.get()).release();
                                    }

                                    if (result.get() instanceof LeaderboardsClient.LeaderboardScores) {
                                        // The leaderboard ID is read from the result itself and
                                        // keys the map that joins the two tasks for each
                                        // leaderboard.
                                        JSONObject leaderboard = LeaderboardScoresConvertToJson((LeaderboardsClient.LeaderboardScores) result.get());
                                        ((LeaderboardsClient.LeaderboardScores) result.get()).release();
                                        String leaderboardID = (String) leaderboard.get("ID");

                                        // Player-centred result: its one entry, if any, becomes
                                        // playerScore, and its scores list is emptied so the
                                        // player's row does not mix with the top list.
                                        if (playerScoreTasks.contains(scheduledTasks.get(i))) {

                                            JSONArray leaderboardScore = leaderboard.getJSONArray("scores");

                                            if (leaderboardScore.length() > 0) {
                                                // Entry 0 is the player's own row, because this load
                                                // asked for one result.
                                                leaderboard.put("playerScore", leaderboardScore.get(0));
                                            }

                                            leaderboard.put("scores", new JSONArray());

                                            // Each player task comes before its leaderboard's
                                            // top-scores task in scheduledTasks, so the object is
                                            // usually stored fresh here; the copy onto an existing
                                            // entry applies only when that entry was stored first.
                                            if (leaderboards.containsKey(leaderboard.get("ID")) && leaderboardScore.length() > 0) {

                                                JSONObject prevLeaderboard = leaderboards.get(leaderboardID);
                                                prevLeaderboard.put("playerScore", leaderboardScore.get(0));
                                            } else {
                                                leaderboards.put(leaderboardID, leaderboard);
                                            }
                                        } else {

                                            // Top-scores result: appends its entries to the object
                                            // stored by the player pass. Example: the player is
                                            // rank 57, so the stored object has playerScore rank
                                            // 57 and empty scores; this pass adds ranks 1, 2 and
                                            // 3, leaving three entries in scores.
                                            if (leaderboards.containsKey(leaderboard.get("ID"))) {

                                                JSONArray leaderboardScores = leaderboard.getJSONArray("scores");
                                                for (int j = 0; j < leaderboardScores.length(); ++j) {

                                                    leaderboards.get(leaderboardID).getJSONArray("scores").put(leaderboardScores.getJSONObject(j));
                                                }
                                            } else {
                                                leaderboards.put(leaderboardID, leaderboard);
                                            }
                                        }
                                    }
                                }
                            }

                            // HashMap order is not specified, so leaderboardsData does not follow
                            // LEADERBOARDS order, and each entry is identified by its ID field.
                            for(JSONObject leaderboard : leaderboards.values())
                            {
                                leaderboardsJsonArray.put(leaderboard);
                            }

                            json.put("leaderboardsData", leaderboardsJsonArray);
                        }
                        catch(JSONException e)
                        {
                            // A JSON error stops filling the object, but whatever was added so far
                            // is still sent below.
                            Log.e("Machinga", "Error", e);
                        }
                        Log.d("Machinga", "JSON: \n" + json.toString());
                        UnityPlayer.UnitySendMessage(UNITY_GAME_OBJECT_NAME, UNITY_LOAD_DYNAMIC_DATA, json.toString());
                    }
                });
            }
        });
    }

    /**
     * Turns one leaderboard result into {ID, displayName, scores:[{playerId, name, rank, score}]},
     * with score as the raw long value. All fields are copied into JSON before the caller releases
     * the buffer.
     */
    public JSONObject LeaderboardScoresConvertToJson(LeaderboardsClient.LeaderboardScores scores)
    {
        JSONObject json = new JSONObject();
        try
        {
            json.put("ID", scores.getLeaderboard().getLeaderboardId());
            json.put("displayName", scores.getLeaderboard().getDisplayName());

            JSONArray scoresJsonArray = new JSONArray();
            for (int i = 0; i < scores.getScores().getCount(); ++i) {

                JSONObject scoreJson = new JSONObject();
                scoreJson.put("playerId", scores.getScores().get(i).getScoreHolder().getPlayerId());
                scoreJson.put("name", scores.getScores().get(i).getScoreHolderDisplayName());
                scoreJson.put("rank", scores.getScores().get(i).getRank());
                scoreJson.put("score", scores.getScores().get(i).getRawScore());
                scoresJsonArray.put(scoreJson);
            }

            json.put("scores", scoresJsonArray);
        }
        catch(JSONException e)
        {
            Log.d("Machinga", "Faild Load Leaderboard Player Score", e);
        }
        return json;
    }

    /**
     * Each achievement becomes {id, state, incremental}, plus steps and totalSteps when it is
     * incremental. state is true only when the achievement is unlocked, so revealed and hidden
     * both give false.
     */
    private JSONArray AchievementBufferConvertToJson(AchievementBuffer data)
    {
        JSONArray json = new JSONArray();
        try
        {
            for(int i = 0; i < data.getCount(); ++i)
            {
                Achievement achievement = data.get(i);

                JSONObject achievementJson = new JSONObject();
                achievementJson.put("id", achievement.getAchievementId());

                if(achievement.getType() == Achievement.TYPE_INCREMENTAL) {
                    achievementJson.put("steps", achievement.getCurrentSteps());
                    achievementJson.put("totalSteps", achievement.getTotalSteps());
                }

                achievementJson.put("state", achievement.getState() == Achievement.STATE_UNLOCKED);
                achievementJson.put("incremental", achievement.getType() == Achievement.TYPE_INCREMENTAL);

                json.put(achievementJson);
            }
        }
        catch (JSONException e)
        {
            Log.e("Machinga", "Faild Load Achievements Data", e);
        }
        return json;
    }

    /**
     * Writes saveData as UTF-8 to the named snapshot, creating it if missing, with the given
     * description and played time in milliseconds. The call is ignored when no one is signed in or
     * a write is still pending. The success and failure paths send the same empty OnCloudSaveWrite
     * message, so that message alone does not show whether the write worked.
     */
    public void GooglePlayGamesWriteCloudSave(String fileName, String description, long playedTime, String saveData)
    {
        if(GooglePlayGameIsSignIn() == false)
        {
            return;
        }

        // An earlier write is still in progress, so this one is dropped without a message.
        if(m_cloudSaveBuffer != null) {
            return;
        }

        try
        {
            // Bytes, description and time are kept in fields for the asynchronous callbacks below.
            m_cloudSaveBuffer = saveData.getBytes("UTF-8");
            m_cloudSaveDescription = description;
            m_cloudSaveTime = playedTime;
        }
        catch (UnsupportedEncodingException e)
        {
            m_cloudSaveBuffer = null;
            m_cloudSaveDescription = null;
            Log.d("Machinga", "Faild Write Cloud Save", e);
            UnityPlayer.UnitySendMessage(UNITY_GAME_OBJECT_NAME, UNITY_COMPLETED_WRITE_FUNCTION_NAME, "");
            return;
        }

        SnapshotsClient snapshotsClient = Games.getSnapshotsClient(this, GoogleSignIn.getLastSignedInAccount(this));

        // Opens the snapshot, creating it if needed. The service resolves conflicts by
        // modification time, and any conflict it still returns is handled in the continuation.
        snapshotsClient.open(fileName, true, SnapshotsClient.RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED)
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.d("Machinga", "Faild Open Cloud Save", e);
                    }
                })
                .continueWith(new Continuation<SnapshotsClient.DataOrConflict<Snapshot>, Snapshot>()
                {
                    @Override
                    public Snapshot then(@NonNull Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {

                        if(task.getResult().isConflict())
                        {
                            SnapshotsClient.SnapshotConflict conflict = task.getResult().getConflict();

                            Snapshot snapshot = conflict.getSnapshot();
                            Snapshot conflictSnapshot = conflict.getConflictingSnapshot();

                            // Keeps whichever side has the later last-modified timestamp; equal
                            // timestamps keep the first snapshot. Example: 1000 against 2000 picks
                            // the conflicting snapshot.
                            if(snapshot.getMetadata().getLastModifiedTimestamp()< conflictSnapshot.getMetadata().getLastModifiedTimestamp())
                            {
                                snapshot = conflictSnapshot;
                            }

                            // Conflict resolution is started without waiting for it; the chosen
                            // snapshot is then written and committed in the next step.
                            Games.getSnapshotsClient(m_activityInstance, GoogleSignIn.getLastSignedInAccount(m_activityInstance))
                                    .resolveConflict(conflict.getConflictId(), snapshot);
                            return snapshot;
                        }
                        return task.getResult().getData();
                    }
                })
                .addOnSuccessListener(new OnSuccessListener<Snapshot>() {
                    @Override
                    public void onSuccess(Snapshot snapshot) {
                        // The buffered bytes replace the snapshot's content. The commit below
                        // applies them along with the new description and played time.
                        snapshot.getSnapshotContents().writeBytes(m_cloudSaveBuffer);

                        SnapshotMetadataChange metadataChange = new SnapshotMetadataChange.Builder()
                                .setDescription(m_cloudSaveDescription)
                                .setPlayedTimeMillis(m_cloudSaveTime)
                                .build();

                        Games.getSnapshotsClient(m_activityInstance, GoogleSignIn.getLastSignedInAccount(m_activityInstance))
                                .commitAndClose(snapshot, metadataChange)
                                .addOnSuccessListener(new OnSuccessListener<SnapshotMetadata>() {
                                    @Override
                                    public void onSuccess(SnapshotMetadata snapshotMetadata) {
                                        UnityPlayer.UnitySendMessage(UNITY_GAME_OBJECT_NAME, UNITY_COMPLETED_WRITE_FUNCTION_NAME, "");
                                        m_cloudSaveBuffer = null;
                                        m_cloudSaveDescription = null;
                                    }
                                })
                                .addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(@NonNull Exception e) {
                                        Log.d("Machinga", "Faild Write Cloud Save", e);
                                        m_cloudSaveBuffer = null;
                                        m_cloudSaveDescription = null;
                                        UnityPlayer.UnitySendMessage(UNITY_GAME_OBJECT_NAME, UNITY_COMPLETED_WRITE_FUNCTION_NAME, "");
                                    }
                                });
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    // Runs when open fails or the continuation throws. It clears the pending write
                    // so that later writes are accepted again.
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.d("Machinga", "Faild Write Cloud Save", e);
                        m_cloudSaveBuffer = null;
                        m_cloudSaveDescription = null;
                        UnityPlayer.UnitySendMessage(UNITY_GAME_OBJECT_NAME, UNITY_COMPLETED_WRITE_FUNCTION_NAME, "");
                    }
                });
    }

    /**
     * Reads the named snapshot, creating it if missing, and sends its content to Unity as a UTF-8
     * string through OnCloudSaveLoad. Read and open errors send an empty string. Nothing is sent
     * when no one is signed in.
     */
    public void GooglePlayGamesLoadCloudSave(final String fileName)
    {
        if(GooglePlayGameIsSignIn() == false)
        {
            return;
        }

        SnapshotsClient snapshotsClient = Games.getSnapshotsClient(this, GoogleSignIn.getLastSignedInAccount(this));

        snapshotsClient.open(fileName, true, SnapshotsClient.RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED)
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.d("Machinga", "Faild Open Cloud Save", e);
                    }
                })
                .continueWith(new Continuation<SnapshotsClient.DataOrConflict<Snapshot>, byte[]>()
                {
                    @Override
                    public byte[] then(@NonNull Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {

                        Snapshot snapshot;
                        if(task.getResult().isConflict())
                        {
                            SnapshotsClient.SnapshotConflict conflict = task.getResult().getConflict();

                            snapshot = conflict.getSnapshot();
                            Snapshot conflictSnapshot = conflict.getConflictingSnapshot();

                            // Same rule as the write path: the later last-modified timestamp wins
                            // and a tie keeps the first snapshot.
                            if(snapshot.getMetadata().getLastModifiedTimestamp() < conflictSnapshot.getMetadata().getLastModifiedTimestamp())
                            {
                                snapshot = conflictSnapshot;
                            }

                            Games.getSnapshotsClient(m_activityInstance, GoogleSignIn.getLastSignedInAccount(m_activityInstance))
                                    .resolveConflict(conflict.getConflictId(), snapshot);
                        }
                        else {
                            snapshot = task.getResult().getData();
                        }

                        try
                        {
                            // An IOException is logged and turned into an empty array, so Unity
                            // still gets a message, with an empty string.
                            return snapshot.getSnapshotContents().readFully();
                        }
                        catch (IOException e)
                        {
                            Log.d("Machinga", "Faild Load Cloud Save", e);
                        }
                        return new byte[0];
                    }
                })
                .addOnSuccessListener(new OnSuccessListener<byte[]>() {
                    @Override
                    public void onSuccess(byte[] buffer) {
                        try
                        {
                            // Decodes with UTF-8, the encoding GooglePlayGamesWriteCloudSave uses
                            // to store the data.
                            UnityPlayer.UnitySendMessage(UNITY_GAME_OBJECT_NAME, UNITY_CLOUD_SAVE_LOAD_FUNCTION_NAME, new String(buffer, "UTF-8"));
                        }
                        catch (UnsupportedEncodingException e)
                        {
                            UnityPlayer.UnitySendMessage(UNITY_GAME_OBJECT_NAME, UNITY_CLOUD_SAVE_LOAD_FUNCTION_NAME, "");
                            Log.d("Machinga", "Faild Load Cloud Save", e);
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.d("Machinga", "Faild Open Cloud Save", e);
                        UnityPlayer.UnitySendMessage(UNITY_GAME_OBJECT_NAME, UNITY_CLOUD_SAVE_LOAD_FUNCTION_NAME, "");
                    }
                });
    }

    /**
     * Handles the interactive sign-in started by the silent sign-in failure path. Success sets up
     * popups as the silent path does and sends OnSignIn; failure or cancellation sends OnSignOut.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == GOOGLE_PLAY_GAME_RC_SIGN_IN) {

            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result != null && result.isSuccess()) {

                Games.getGamesClient(this, result.getSignInAccount()).setViewForPopups(mUnityPlayer.getView());
                Games.getGamesClient(this, result.getSignInAccount()).setGravityForPopups(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

                UnityPlayer.UnitySendMessage(UNITY_GAME_OBJECT_NAME, UNITY_SIGN_IN_GOOGLE_FUNCTION_NAME, "");
            }
            else
            {
                UnityPlayer.UnitySendMessage(UNITY_GAME_OBJECT_NAME, UNITY_SIGN_OUT_GOOGLE_FUNCTION_NAME, "");
            }
        }
    }

    /**
     * Redeems a reward key: dashes are removed, and the rest must be 16 characters. Example:
     * "ABCD-EFGH-IJKL-MNOP" becomes "ABCDEFGHIJKLMNOP", 16 characters, so it is queried; "ABC-123"
     * becomes "ABC123", 6 characters, so it is rejected as invalid key. A key that exists and is
     * not used is marked completed. Results go to Unity through AmazonSendUnityMessage.
     */
    public void AmazonCheckRewardKey(String key)
    {
        String keyUnformatted = key.replace("-","");

        if(m_amazonDatabaseClient == null || keyUnformatted.isEmpty() || keyUnformatted.length() != 16) {

            AmazonSendUnityMessage(false, "invalid key");
            return;
        }

        // Equality query on the partition attribute "key". A consistent read means a key marked
        // completed moments ago is already seen as completed.
        QueryRequest request = new QueryRequest();
        Condition gameCondition = new Condition();
        List<AttributeValue> gameAttrList = new ArrayList<>();
        Map<String, Condition> queryParams = new HashMap<>();

        gameAttrList.add(new AttributeValue(keyUnformatted));
        gameCondition.setComparisonOperator(ComparisonOperator.EQ);
        gameCondition.setAttributeValueList(gameAttrList);
        queryParams.put("key", gameCondition);

        request.setTableName(AMAZON_TABLE);
        request.setKeyConditions(queryParams);
        request.setConsistentRead(true);
        // At most one item is read per query.
        request.setLimit(1);
        m_amazonDatabaseClient.queryAsync(request, new AsyncHandler<QueryRequest, QueryResult>() {
            @Override
            public void onError(Exception e) {
                AmazonSendUnityMessage(false, e.toString());
            }

            @Override
            public void onSuccess(QueryRequest request, QueryResult queryResult) {

                // No matching item means the key does not exist.
                if(queryResult.getCount() == 0)
                {
                    AmazonSendUnityMessage(false,"invalid key");
                    return;
                }

                if(queryResult.getCount() > 1)
                {
                    AmazonSendUnityMessage(false, "database corrupted");
                    return;
                }

                Map<String, AttributeValue> item = queryResult.getItems().get(0);

                boolean isCompleted = false;

                // A key counts as used if completed is true or any completed-date attribute
                // exists. The completed attribute must be present, because getBOOL is called on it
                // directly.
                if(item.get("completed").getBOOL() || item.containsKey("completed-date")) {
                    isCompleted = true;
                }

                if(isCompleted){

                    AmazonSendUnityMessage(false, "is completed");
                    return;
                }

                // Marks the key as used by putting completed=true and completed-date, an ISO-8601
                // UTC timestamp string from Instant.now().
                UpdateItemRequest updateRequest = new UpdateItemRequest();
                Map<String,AttributeValue> key = new HashMap<>();
                Map<String,AttributeValueUpdate> updatedValues = new HashMap<>();

                AttributeValue boolValue = new AttributeValue();
                AttributeValue dateValue = new AttributeValue();
                boolValue.setBOOL(true);
                dateValue.setS(Instant.now().toString());
                updatedValues.put("completed", new AttributeValueUpdate(boolValue, AttributeAction.PUT));
                updatedValues.put("completed-date", new AttributeValueUpdate(dateValue, AttributeAction.PUT));

                // Reuses the stored key attribute, so the update targets the item the query
                // returned.
                key.put("key", item.get("key"));
                updateRequest.setTableName(AMAZON_TABLE);
                updateRequest.setKey(key);
                updateRequest.setAttributeUpdates(updatedValues);

                m_amazonDatabaseClient.updateItemAsync(updateRequest, new AsyncHandler<UpdateItemRequest, UpdateItemResult>() {
                    @Override
                    public void onError(Exception e) {
                        AmazonSendUnityMessage(false, e.toString());
                    }

                    @Override
                    public void onSuccess(UpdateItemRequest request, UpdateItemResult updatedItem) {

                        AmazonSendUnityMessage(true, "");
                    }
                });
            }
        });
    }

    /**
     * Sends {"result": boolean, "errorMessage": text} to Unity. errorMessage is empty on success;
     * on failure it is one of the fixed texts or an exception string.
     */
    private void AmazonSendUnityMessage(boolean result, String errorMessage)
    {
        try
        {
            JSONObject json = new JSONObject();
            json.put("result", result);
            json.put("errorMessage", errorMessage);
            UnityPlayer.UnitySendMessage(UNITY_GAME_OBJECT_NAME, UNITY_AMAZON_DB_FUNCTION_NAME, json.toString());
        }
        catch (JSONException e)
        {
            Log.e("Machinga", "Amazon", e);
        }
    }
}
