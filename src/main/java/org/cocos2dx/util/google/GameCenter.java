/*
 * Exposes Google Play Games leaderboards and achievements to Lua through static methods on one
 * singleton. init stores the activity, setStatus switches gpgAvailable, and initData splits the ID
 * lists, so that Lua passes indexes rather than IDs. Each call first checks gpgAvailable and
 * resolves its ID, then uses GooglePlayService's API client, mostly from a Runnable posted to the
 * UI thread. The immediate variants report success or fail to a Lua handle through callbackLua on
 * the GL thread. Exceptions and Errors are caught and printed, so failures never propagate to the
 * caller.
 */
package org.cocos2dx.util.google;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;

import java.util.Arrays;

import org.cocos2dx.cpp.ObririoActivity;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class GameCenter
{
    private static final String TAG = "GameCenter";
    /**
     * Changed only through setStatus. While it is false every leaderboard and achievement call
     * returns without doing anything, and no Lua handle is ever called.
     */
    public boolean gpgAvailable = false;
    /**
     * Request codes handed to startActivityForResult. The single-leaderboard and all-leaderboards
     * screens both use this one.
     */
    public static int REQUEST_LEADERBOARD = 123401;
    public static int REQUEST_ACHIEVEMENTS = 123402;
    private Cocos2dxActivity currentContext;
    private static GameCenter gameCenter = new GameCenter();
    /**
     * Filled by initData and indexed by callers. A null array before initData, or an out-of-range
     * index, throws, and the exception is only printed.
     */
    String[] leaderboardIDs;
    String[] achievementIDs;


    private GameCenter()
    {
    }

    public static GameCenter get()
    {
        return gameCenter;
    }

    /**
     * separate is treated as a regular expression, as String.split takes it, and trailing empty
     * entries are dropped. For example, "a,b,," split on "," gives [a, b], so index 1 resolves to
     * b and index 2 is out of range.
     */
    public static void initData(String leaderboardIdsRaw, String achievementIdsRaw, String separate)
    {
        get().leaderboardIDs = leaderboardIdsRaw.split(separate);
        get().achievementIDs = achievementIdsRaw.split(separate);

        Log.d("Leaderboard", Arrays.toString(get().leaderboardIDs));

    }

    /**
     * The ID is looked up on the caller's thread before posting, so a bad index throws here and
     * the outer handlers catch it. The intent itself is built and started on the UI thread, under
     * its own catch.
     */
    public static void openLeaderboardUI(final int leaderboardIndex)
    {
        // Error is caught as well as Exception, so nothing thrown while looking up or posting
        // reaches the caller.
        try
        {
            final String leaderboardId = get().leaderboardIDs[leaderboardIndex];
            Log.d("Leaderboard", "show id " + leaderboardId);
            if (get().gpgAvailable)
            {
                get().currentContext.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            get().currentContext.startActivityForResult(Games.Leaderboards.
                                    getLeaderboardIntent(GooglePlayService.get().getApiClient(), leaderboardId), REQUEST_LEADERBOARD);

                        } catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        } catch (Error e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Follows the same pattern but takes no index, so it needs only gpgAvailable, currentContext
     * and the API client.
     */
    public static void openLeaderboardListUI()
    {

        try
        {
            if (get().gpgAvailable) {
                get().currentContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            get().currentContext.startActivityForResult(Games.Leaderboards.
                                    getAllLeaderboardsIntent(GooglePlayService.get().getApiClient()), REQUEST_LEADERBOARD);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        } catch (Error e)
        {
            e.printStackTrace();
        }
    }

    public static boolean isGPGSupported()
    {
        return get().gpgAvailable;
    }

    /**
     * Fire-and-forget submission that sends no result to Lua. The log runs before the lookup, so
     * an out-of-range index is still logged before it throws.
     */
    public static void submitScoreToLeaderboard(int leaderboardIndex, final int score)
    {
        Log.d(TAG, "leaderboardId:" + leaderboardIndex + "  score : " + score);
        try
        {
            final String leaderboardId = get().leaderboardIDs[leaderboardIndex];
            if (get().gpgAvailable)
                get().currentContext.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            Games.Leaderboards.submitScore(GooglePlayService.get().getApiClient(), leaderboardId, score);

                        } catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                });
        } catch (Exception e)
        {
            e.printStackTrace();
        } catch (Error e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Uses submitScoreImmediate so the outcome can be reported. Status code 0, the Play services
     * success code, sends success and any other code sends fail; an exception while submitting
     * also sends fail. When gpgAvailable is false or the lookup throws, the handle is never
     * called.
     */
    public static void submitScoreToLeaderboard(int leaderboardIndex, final int score, final int call)
    {
        try
        {
            final String leaderboardId = get().leaderboardIDs[leaderboardIndex];
            if (get().gpgAvailable)
            {
                get().currentContext.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            Games.Leaderboards.submitScoreImmediate(GooglePlayService.get().getApiClient(), leaderboardId, score).setResultCallback(new ResultCallback<Leaderboards.SubmitScoreResult>()
                            {
                                @Override
                                public void onResult(Leaderboards.SubmitScoreResult res)
                                {
                                    if (res.getStatus().getStatusCode() == 0)
                                    {
                                        get().callbackLua(call, "success");
                                    }
                                    else
                                    {
                                        get().callbackLua(call, "fail");
                                    }
                                }
                            });
                        } catch (Exception e)
                        {
                            e.printStackTrace();
                            get().callbackLua(call, "fail");
                        }
                    }
                });
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        } catch (Error e)
        {
            e.printStackTrace();
        }
    }



    /**
     * Opens the achievements screen under REQUEST_ACHIEVEMENTS from a Runnable posted to the UI
     * thread.
     */
    public static void showAchievements()
    {
        try
        {
            if (get().gpgAvailable)
                get().currentContext.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        get().currentContext.startActivityForResult(
                                Games.Achievements.getAchievementsIntent(GooglePlayService.get().getApiClient()),
                                REQUEST_ACHIEVEMENTS);
                    }
                });
        } catch (Exception e)
        {
            e.printStackTrace();
        } catch (Error e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the leaderboard calls, this runs on the calling thread with no posting. The ID is
     * looked up inside the call, so a bad index throws and is only printed.
     */
    public static void unlockAchievement(final int currentAchievementID)
    {
        try
        {
            if (get().gpgAvailable)
                Games.Achievements.unlock(GooglePlayService.get().getApiClient(), get().achievementIDs[currentAchievementID]);
        } catch (Exception e)
        {
            e.printStackTrace();
        } catch (Error e)
        {
            e.printStackTrace();
        }
    }


    /**
     * The lookup and unlockImmediate run on the calling thread, and the result arrives later in
     * onResult. Code 0 sends success and any other code sends fail. When gpgAvailable is false or
     * the index is bad, the handle is never called.
     */
    public static void unlockAchievement(final int currentAchievementID, final int call)
    {
        try
        {
            if (get().gpgAvailable)
            {
                Games.Achievements.unlockImmediate(GooglePlayService.get().getApiClient(), get().achievementIDs[currentAchievementID]).setResultCallback(new ResultCallback<Achievements.UpdateAchievementResult>()
                {
                    @Override
                    public void onResult(Achievements.UpdateAchievementResult updateAchievementResult)
                    {
                        try
                        {
                            if (updateAchievementResult.getStatus().getStatusCode() == 0) {
                                get().callbackLua(call, "success");
                            } else {
                                get().callbackLua(call, "fail");
                            }
                        } catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        } catch (Error e)
        {
            e.printStackTrace();
        }
    }


    public static void exitGame()
    {
        // The static flag is set before startActivity, so it is already true when ObririoActivity
        // receives the intent.
        Intent intent = new Intent(get().currentContext, ObririoActivity.class);
        ObririoActivity.exiting = true;
        get().currentContext.startActivity(intent);
    }

    /**
     * Must run before any method that posts to currentContext or that exitGame uses.
     */
    public void init(Cocos2dxActivity baseGameActivity)
    {
        this.currentContext = baseGameActivity;
    }

    /**
     * The only writer of the flag that gates every leaderboard and achievement call.
     */
    public void setStatus(boolean b)
    {
        this.gpgAvailable = b;
    }



    /**
     * Runs on the GL thread, where Lua functions are invoked. Each call answers the handle that
     * its own request was given, and releases it after this call, so each registered callback
     * fires at most once.
     */
    public void callbackLua(final int callbackId, final String status)
    {
        get().currentContext.runOnGLThread(new Runnable()
        {
            @Override
            public void run()
            {
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callbackId, status);
                Cocos2dxLuaJavaBridge.releaseLuaFunction(callbackId);
            }
        });
    }
}
