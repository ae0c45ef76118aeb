/*
 * Runs a one-screen sorting game: people fall down a centre column, the player drags each one to
 * the left or right toilets that include that person's type, and a wrong drop, a person reaching
 * the bottom line or the clock running out ends the round. The activity shows a loading layout
 * while an interstitial ad loads, then the menu, then the play layout when Play is pressed. Four
 * java.util.Timer threads drive spawning, falling, the clock and toilet swaps. Each of them only
 * posts a Runnable with runOnUiThread, so all game arrays and flags are read and written on the UI
 * thread. GameInitProc starts those timers and GameOverProc cancels and nulls them, and onPause
 * uses that null to tell whether a round is running.
 */
package com.qualenix.pee;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Keeps all game state in parallel arrays indexed by person slot 0..5 and toilet slot 0..1. Game
 * views are looked up by id on each use, so the game methods expect layout_play to be the current
 * content view.
 */
public class MainActivity extends AppCompatActivity {
    private AdView mAdView1;
    private AdView mAdView2;
    private AdView mAdView3;
    private InterstitialAd mInterstitialAd;
    /**
     * Stays false until the first interstitial closes. While it is false, a loaded ad is shown at
     * once and a failed or closed ad moves the app to the menu; after that the listener only
     * reloads.
     */
    private boolean bFirstInterstialAd = false;

    /**
     * Both arrays are indexed by the TYPE_ constants and have seven entries, so a type must be in
     * 0..6 before it selects an image.
     */
    private static final Integer[] PeopleImageArray = {R.drawable.c2_a, R.drawable.c2_b, R.drawable.c2_c, R.drawable.c2_d, R.drawable.c2_e, R.drawable.c2_f, R.drawable.c2_g};
    private static final Integer[] ToiletImageArray = {R.drawable.c1_a, R.drawable.c1_b, R.drawable.c1_c, R.drawable.c1_d, R.drawable.c1_e, R.drawable.c1_f, R.drawable.c1_g};
    /**
     * Types 0 and 1 are the regular pair held in toilet slot 1 of each side; types 2..6 are
     * special and appear with their own slot-0 toilet.
     */
    private static final int TYPE_MAN = 0;
    private static final int TYPE_WOMAN = 1;
    private static final int TYPE_ALIEN = 2;
    private static final int TYPE_WHEELCHAIR = 3;
    private static final int TYPE_BABY = 4;
    private static final int TYPE_DOG = 5;
    private static final int TYPE_OTHER = 6;
    /**
     * Exclusive bound for rand.nextInt, so a spawn outside special mode draws 0..6 with equal
     * odds: 2 in 7 regular, 5 in 7 special.
     */
    private static final int TYPE_MAX = 7;

    /**
     * Index 0 is the special slot drawn in the ...1 view, and index 1 is the regular slot drawn in
     * the ...2 view. A person matches a side if either entry equals its type. A hidden slot 0
     * holds TYPE_OTHER + 4 (10), which is outside 0..6, so no person can match it.
     */
    private Integer[] LeftToilet_Type = {0, 0};
    private Integer[] RightToilet_Type = {0, 0};
    /**
     * Every tick Runnable checks this first, because ticks already queued with runOnUiThread can
     * still run after GameOverProc cancels the timers.
     */
    private boolean bGameOver = false;
    /**
     * While this is true, every tick returns without acting, so falling, spawning, the clock and
     * toilet swaps all stop together.
     */
    private boolean bPause;
    private boolean bMute;
    /** Set by onPause for onResume: whether leaving paused a running game, and stopped its music. */
    private boolean bLeavePause;
    private boolean bLeaveMusic;

    private static final int PEOPLE_STATE_IDLE = 0;
    private static final int PEOPLE_STATE_RUN = 1;

    /**
     * Six slots, one for each of the imageButtonPeople1..6 views, in that order.
     */
    private static final int MAX_PEOPLE_COUNT = 6;
    /**
     * True while a special person (type above TYPE_WOMAN) is on screen. New spawns are then
     * limited to types 0 and 1, so at most one special person and one slot-0 toilet exist at a
     * time.
     */
    private boolean bSpecialPeople = false;
    /**
     * Set while a finger holds any person. The toilet timer checks it so the sides do not swap
     * during a drag.
     */
    private boolean bTouchDown = false;

    /**
     * Per-slot arrays: State is IDLE or RUN, Type is one of the TYPE_ values, x and y are the
     * position last written to the button, and Touch is true while a finger holds the person so
     * the move tick leaves it alone.
     */
    private Integer[] People_State = {0, 0, 0, 0, 0, 0};
    private Integer[] People_Type = {0, 0, 0, 0, 0, 0};
    private float[] People_x = {0, 0, 0, 0, 0, 0};
    private float[] People_y = {0, 0, 0, 0, 0, 0};
    private boolean[] People_Touch = {false, false, false, false, false, false};
    /**
     * fPeopleBaseX is the left edge that centres a person button on screen, and it is also the x
     * that splits drops into left and right. People start at fPeopleBaseTop, and the round ends
     * when one falls to fPeopleBaseBottom.
     */
    private float fPeopleBaseX;
    private float fPeopleBaseTop;
    private float fPeopleBaseBottom;
    private Timer TimerPeopleMove;
    private Timer TimerNewPeople;
    private Timer TimerCount;
    private Timer TimerToiletChange;
    /**
     * Seconds left, counted down once per unpaused second starting from MAX_TIME.
     */
    private int iTimeSeconds;
    private static final int MAX_TIME = 120;

    /**
     * Each player field holds the last player created for its sound, so it can be released before
     * the next one is made.
     */
    MediaPlayer MoveRightPlayer;
    MediaPlayer GameOverPlayer;
    MediaPlayer BackMusicPlayer;
    MediaPlayer PeoplePlayer1, PeoplePlayer2, PeoplePlayer3;
    /**
     * Indexed by type 0..5 only, because TYPE_OTHER (6) has no entry. Callers pass 0..1 on a wrong
     * drop and 2..5 at spawn.
     */
    private static final Integer[] PeopleSoundArray = {R.raw.man, R.raw.women, R.raw.unhumen, R.raw.disabled, R.raw.baby, R.raw.dog};
    private Timer TimerOver;
    private int iScore;

    /**
     * Selects which of the three people players is used next: 0, 1, or any other value for the
     * third.
     */
    int iPeoplePlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The loading layout stays until the first interstitial closes or fails to load. Its
        // banner is looked up right after setContentView, because findViewById searches only the
        // current content view.
        setContentView(R.layout.layout_loading);
        AddBannerAdView1();
        MobileAds.initialize(this, getResources().getString(R.string.ad_app_id));
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.ad_interstitial_id));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                if(!bFirstInterstialAd) {
                    // Shows the ad at once only during startup; later loads are kept for the
                    // game-over dialog to show.
                    mInterstitialAd.show();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
                // Only the first request moves the app from the loading layout to the main menu. A
                // reload after a close may fail while a game is on screen.
                if(!bFirstInterstialAd) {
                    setContentView(R.layout.activity_main);
                    AddBannerAdView2();
                }
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when when the interstitial ad is closed.
                if(!bFirstInterstialAd) {
                    // Closing the first ad switches to the menu and marks startup as done, so
                    // later closes leave the current screen as it is.
                    setContentView(R.layout.activity_main);
                    AddBannerAdView2();
                    bFirstInterstialAd = true;
                }
                // Each close loads the next ad, so the game-over dialog's isLoaded check can
                // succeed at the next game over.
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
    }

    /**
     * Leaving the screen holds a running game and its music until the screen comes back.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // TimerCount is non-null only between GameInitProc and GameOverProc, so this flag marks a
        // running, unpaused round. A round the player had already paused stays paused on return.
        bLeavePause = (TimerCount != null) && !bPause;
        if (bLeavePause) bPause = true;
        // BackMusicPlayer is null while muted, paused or after game over, because
        // StopBackMusicSound nulls it, so only music that was playing is restarted.
        bLeaveMusic = (BackMusicPlayer != null);
        StopBackMusicSound();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This undoes only the pause that onPause itself set.
        if (bLeavePause) bPause = false;
        if (bLeaveMusic) PlayBackMusicSound();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // BackMusicPlayer is not in this list because onPause, which runs before onDestroy, has
        // already released it and set it to null.
        for (Timer timer : new Timer[]{TimerCount, TimerNewPeople, TimerPeopleMove, TimerToiletChange, TimerOver}) {
            if (timer != null) timer.cancel();
        }
        for (MediaPlayer player : new MediaPlayer[]{MoveRightPlayer, GameOverPlayer, PeoplePlayer1, PeoplePlayer2, PeoplePlayer3}) {
            if (player != null) player.release();
        }
    }

    /**
     * Each banner method must follow setContentView of the layout that holds its banner: 1 after
     * layout_loading, 2 after activity_main, 3 after layout_play.
     */
    public void AddBannerAdView1() {
        mAdView1 = findViewById(R.id.adViewBanner1);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView1.loadAd(adRequest);
    }

    public void AddBannerAdView2() {
        mAdView2 = findViewById(R.id.adViewBanner2);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView2.loadAd(adRequest);
    }

    public void AddBannerAdView3() {
        mAdView3 = findViewById(R.id.adViewBanner3);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView3.loadAd(adRequest);
    }

    public void onClickFunctionButton(View view) {
        switch (view.getId()) {
            case R.id.imageButtonMainPlay:
                // Each press inflates fresh views, so the touch listeners are attached again and
                // the round state is reset against the new layout. Both calls look up views of
                // layout_play, so they come after setContentView.
                setContentView(R.layout.layout_play);
                AddBannerAdView3();
                ClickButtonProc();
                GameInitProc();
                break;
            default:
                break;
        }
    }

    public void onClickOtherFunctionButton(View view) {
        switch (view.getId()) {
            case R.id.imageButtonPause:
                if (bPause) {
                    // Unpausing creates a new music player, so the track restarts from its
                    // beginning. PlayBackMusicSound does nothing while muted.
                    bPause = false;
                    findViewById(R.id.imageButtonPause).setBackgroundResource(R.drawable.pause_1);
                    PlayBackMusicSound();
                } else {
                    // Pausing silences the music. Resuming starts it again, and the timers pick up
                    // on their next tick.
                    bPause = true;
                    findViewById(R.id.imageButtonPause).setBackgroundResource(R.drawable.play_1);
                    StopBackMusicSound();
                }
                break;
            case R.id.imageButtonMute:
                if (bMute) {
                    bMute = false;
                    findViewById(R.id.imageButtonMute).setBackgroundResource(R.drawable.musicon_1);
                    PlayBackMusicSound();
                } else {
                    // Muting also silences every later sound effect, because each Play method
                    // returns early on bMute. The game-over sound is silenced too.
                    bMute = true;
                    findViewById(R.id.imageButtonMute).setBackgroundResource(R.drawable.musicoff_1);
                    StopBackMusicSound();
                }
                break;
            default:
                break;
        }
    }

    /* 게임초기화 */
    private void GameInitProc() {
        final ImageView imageViewDie = findViewById(R.id.imageViewDie);
        final ImageButton button_people1 = findViewById(R.id.imageButtonPeople1);
        // Sizes and positions read as zero before a new layout is measured, so the base
        // coordinates are read in a Runnable posted to a view rather than at once.
        imageViewDie.post(new Runnable() {
            @Override
            public void run() {
                fPeopleBaseTop = 0;
                // The bottom line lies a third of the way down the die image; for example, an
                // image at y 1200 with height 300 gives 1200 + 100 = 1300.
                fPeopleBaseBottom = imageViewDie.getY() + imageViewDie.getHeight() / 3;
                // Both halves use integer division: a screen 1080 wide with a 200-wide button
                // gives 540 - 100 = 440, the left edge that centres the button.
                fPeopleBaseX = getScreenWidth() / 2 - button_people1.getWidth() / 2;
            }
        });

        bGameOver = false;
        bSpecialPeople = false;

        // Both slot-0 toilets start hidden, and the regular slots start as man on the left and
        // woman on the right until the toilet timer swaps them.
        HideLeftToilet1();
        HideRightToilet1();
        LeftToilet_Type[1] = TYPE_MAN;
        ChangeLeftToiletImage(1);
        RightToilet_Type[1] = TYPE_WOMAN;
        ChangeRightToiletImage(1);
        bTouchDown = false;
        iScore = 0;
        ChangeScoreText();

        // People left in RUN from the last round would keep falling, so all six slots are reset to
        // idle and moved off screen.
        for (int i = 0; i < MAX_PEOPLE_COUNT; i++) {
            People_State[i] = PEOPLE_STATE_IDLE;
            HidePeople(i);
        }

        // The play layout was just inflated, so the button images are set to match the reset
        // flags.
        bPause = false;
        findViewById(R.id.imageButtonPause).setBackgroundResource(R.drawable.pause_1);
        bMute = false;
        findViewById(R.id.imageButtonMute).setBackgroundResource(R.drawable.musicon_1);
        findViewById(R.id.imageViewDie).setVisibility(View.INVISIBLE);

        // The timers start only after every array is reset, because their first ticks are
        // scheduled with no delay.
        iTimeSeconds = MAX_TIME;
        StartCountTimer();
        StartNewPeopleTimer();
        StartPeopleMoveTimer();
        StartChangeToiletTimer();

        PlayBackMusicSound();
    }

    /* 게임오버 */
    private void GameOverProc() {
        // A wrong drop, a fall and the clock can each call this method; the flag makes the first
        // call the only one that acts.
        if (bGameOver) return;
        bGameOver = true;

        // The music stops before the game-over sound plays; that sound is skipped when muted.
        StopBackMusicSound();
        PlayGameOverSound();

        // Each timer is cancelled and nulled. A null TimerCount tells onPause that no round is
        // running, and ticks already posted stop at their bGameOver check.
        if (TimerCount != null) {
            TimerCount.cancel();
            TimerCount = null;
        }

        if (TimerNewPeople != null) {
            TimerNewPeople.cancel();
            TimerNewPeople = null;
        }

        if (TimerPeopleMove != null) {
            TimerPeopleMove.cancel();
            TimerPeopleMove = null;
        }

        if (TimerToiletChange != null) {
            TimerToiletChange.cancel();
            TimerToiletChange = null;
        }

        // One-shot after 1000 ms, which leaves the die image and the sound on screen for a second
        // before the dialog opens.
        TimerOver = new Timer();
        TimerOver.schedule(new TimerTask() {
            @Override
            public void run() {
                TimerOverMethod();
            }
        }, 1000);
    }

    private void TimerOverMethod() {
        // The one-shot timer ends its thread once this task has run.
        TimerOver.cancel();
        // This method runs on the timer's own thread, and the dialog must be built on the UI
        // thread.
        runOnUiThread(TimerOver_Tick);
    }

    private Runnable TimerOver_Tick = new Runnable() {
        public void run() {
            // Theme_Material_Dialog_Alert exists from API 21 on, so older devices get the default
            // theme; apart from that, the two dialogs are identical.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The dialog is not cancelable, so a button is the only way out. Both buttons
                // return to the menu and show the interstitial if one is loaded. A new round
                // starts only through onClickFunctionButton.
                new AlertDialog.Builder(MainActivity.this, android.R.style.Theme_Material_Dialog_Alert) // 다이얼로그 생성
                        .setCancelable(false)
                        .setTitle("Game Over")
                        .setMessage("Do you want to continue?")
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                setContentView(R.layout.activity_main);
                                AddBannerAdView2();
                                if (mInterstitialAd.isLoaded()) {
                                    mInterstitialAd.show();
                                }
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                setContentView(R.layout.activity_main);
                                AddBannerAdView2();
                                if (mInterstitialAd.isLoaded()) {
                                    mInterstitialAd.show();
                                }
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            } else {
                new AlertDialog.Builder(MainActivity.this) // 다이얼로그 생성
                        .setCancelable(false)
                        .setTitle("Game Over")
                        .setMessage("Do you want to continue?")
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                setContentView(R.layout.activity_main);
                                AddBannerAdView2();
                                if (mInterstitialAd.isLoaded()) {
                                    mInterstitialAd.show();
                                }
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                setContentView(R.layout.activity_main);
                                AddBannerAdView2();
                                if (mInterstitialAd.isLoaded()) {
                                    mInterstitialAd.show();
                                }
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }
        }
    };

    /* 버튼동작처리 */
    private void ClickButtonProc() {
        final ImageButton button_people1 = findViewById(R.id.imageButtonPeople1);
        final ImageButton button_people2 = findViewById(R.id.imageButtonPeople2);
        final ImageButton button_people3 = findViewById(R.id.imageButtonPeople3);
        final ImageButton button_people4 = findViewById(R.id.imageButtonPeople4);
        final ImageButton button_people5 = findViewById(R.id.imageButtonPeople5);
        final ImageButton button_people6 = findViewById(R.id.imageButtonPeople6);

        // One listener serves all six buttons and maps each view id to slot 0..5. Returning true
        // for ACTION_DOWN is what makes the later MOVE and UP events of that gesture reach this
        // listener.
        View.OnTouchListener listener = new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        switch (v.getId()) {
                            case R.id.imageButtonPeople1:
                                // Holding a person stops the move tick from lowering it, and
                                // bTouchDown stops the toilet timer from swapping sides during the
                                // drag.
                                People_Touch[0] = true;
                                bTouchDown = true;
                                break;
                            case R.id.imageButtonPeople2:
                                People_Touch[1] = true;
                                bTouchDown = true;
                                break;
                            case R.id.imageButtonPeople3:
                                People_Touch[2] = true;
                                bTouchDown = true;
                                break;
                            case R.id.imageButtonPeople4:
                                People_Touch[3] = true;
                                bTouchDown = true;
                                break;
                            case R.id.imageButtonPeople5:
                                People_Touch[4] = true;
                                bTouchDown = true;
                                break;
                            case R.id.imageButtonPeople6:
                                People_Touch[5] = true;
                                bTouchDown = true;
                                break;
                            default:
                                break;
                        }
                        return true;
                    case MotionEvent.ACTION_UP:
                        switch (v.getId()) {
                            case R.id.imageButtonPeople1:
                                // Only the finger's raw x at release decides the side; the y
                                // position does not matter.
                                DragOverProc(0, event.getRawX());
                                break;
                            case R.id.imageButtonPeople2:
                                DragOverProc(1, event.getRawX());
                                break;
                            case R.id.imageButtonPeople3:
                                DragOverProc(2, event.getRawX());
                                break;
                            case R.id.imageButtonPeople4:
                                DragOverProc(3, event.getRawX());
                                break;
                            case R.id.imageButtonPeople5:
                                DragOverProc(4, event.getRawX());
                                break;
                            case R.id.imageButtonPeople6:
                                DragOverProc(5, event.getRawX());
                                break;
                            default:
                                break;
                        }
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        switch (v.getId()) {
                            case R.id.imageButtonPeople1:
                                ImageButton button_people1 = findViewById(R.id.imageButtonPeople1);
                                // The button's top-left corner follows the raw screen position.
                                // People_x and People_y are left unchanged, because the drop hides
                                // the person and resets them.
                                button_people1.setX(event.getRawX());
                                button_people1.setY(event.getRawY());
                                break;
                            case R.id.imageButtonPeople2:
                                ImageButton button_people2 = findViewById(R.id.imageButtonPeople2);
                                button_people2.setX(event.getRawX());
                                button_people2.setY(event.getRawY());
                                break;
                            case R.id.imageButtonPeople3:
                                ImageButton button_people3 = findViewById(R.id.imageButtonPeople3);
                                button_people3.setX(event.getRawX());
                                button_people3.setY(event.getRawY());
                                break;
                            case R.id.imageButtonPeople4:
                                ImageButton button_people4 = findViewById(R.id.imageButtonPeople4);
                                button_people4.setX(event.getRawX());
                                button_people4.setY(event.getRawY());
                                break;
                            case R.id.imageButtonPeople5:
                                ImageButton button_people5 = findViewById(R.id.imageButtonPeople5);
                                button_people5.setX(event.getRawX());
                                button_people5.setY(event.getRawY());
                                break;
                            case R.id.imageButtonPeople6:
                                ImageButton button_people6 = findViewById(R.id.imageButtonPeople6);
                                button_people6.setX(event.getRawX());
                                button_people6.setY(event.getRawY());
                                break;
                            default:
                                break;
                        }
                        return true;
                    case MotionEvent.ACTION_CANCEL:
                        // A cancelled gesture drops nobody: held people fall again and the toilets
                        // may swap.
                        for (int i = 0; i < MAX_PEOPLE_COUNT; i++) People_Touch[i] = false;
                        bTouchDown = false;
                        return true;
                }
                return true;
            }
        };
        button_people1.setOnTouchListener(listener);
        button_people2.setOnTouchListener(listener);
        button_people3.setOnTouchListener(listener);
        button_people4.setOnTouchListener(listener);
        button_people5.setOnTouchListener(listener);
        button_people6.setOnTouchListener(listener);
    }

    /* 마우스놓음처리 */
    private void DragOverProc(Integer people_id, float x) {
        // Drops right of fPeopleBaseX go to the right side and all others to the left. For
        // example, with a base of 440, a release at x 500 counts as right and a release at exactly
        // 440 counts as left.
        if (x > fPeopleBaseX) {
            // A match on either slot of the chosen side scores one point and plays the move sound.
            if ((RightToilet_Type[0] == People_Type[people_id]) || (RightToilet_Type[1] == People_Type[people_id])) {
                iScore++;
                ChangeScoreText();
                PlayMoveRightSound();
            } else {
                // Only man and woman (types 0 and 1) make a sound on a wrong drop; types 2..5
                // played theirs when they spawned.
                if (People_Type[people_id] <= TYPE_WOMAN) { /* 사람과 여자 */
                    PlayPeopleSound(People_Type[people_id]);
                }
                // The die image is shown before GameOverProc, and it stays visible through the
                // one-second delay before the dialog.
                findViewById(R.id.imageViewDie).setVisibility(View.VISIBLE);
                GameOverProc();
            }
        } else {
            if ((LeftToilet_Type[0] == People_Type[people_id]) || (LeftToilet_Type[1] == People_Type[people_id])) {
                iScore++;
                ChangeScoreText();
                PlayMoveRightSound();
            } else {
                if (People_Type[people_id] <= TYPE_WOMAN) { /* 사람과 여자 */
                    PlayPeopleSound(People_Type[people_id]);
                }
                findViewById(R.id.imageViewDie).setVisibility(View.VISIBLE);
                GameOverProc();
            }
        }
        // Dropping a special person, whether right or wrong, hides both slot-0 toilets and lets
        // the spawn tick pick special types again.
        if (People_Type[people_id] > TYPE_WOMAN) { /* 특수인간 */
            bSpecialPeople = false;
            HideLeftToilet1();
            HideRightToilet1();
        }
        // The slot is freed on every drop so the spawn tick can reuse it.
        People_State[people_id] = PEOPLE_STATE_IDLE;
        HidePeople(people_id);
        People_Touch[people_id] = false;

        bTouchDown = false;
    }

    /* 이동타이머시작 */
    private void StartPeopleMoveTimer() {
        // The period comes from the screen height, and each tick moves a person 1 px. A screen
        // taller than 1080 px gets 2 ms, which is at most about 500 px per second.
        int iTimeInterval = GetScreenMoveTime();
        TimerPeopleMove = new Timer();
        TimerPeopleMove.schedule(new TimerTask() {
            @Override
            public void run() {
                TimerPeopleMoveMethod();
            }
        }, 0, iTimeInterval);
    }

    private void TimerPeopleMoveMethod() {
        // Runs on the timer thread; the work is posted to the UI thread, where the views and game
        // arrays are touched.
        runOnUiThread(TimerPeopleMove_Tick);
    }

    private Runnable TimerPeopleMove_Tick = new Runnable() {
        public void run() {
            if (bGameOver) return;
            if (bPause) return;
            for (int i = 0; i < MAX_PEOPLE_COUNT; i++) {
                if (People_State[i] == PEOPLE_STATE_RUN) { /* 사람이 애니메이션중이라면 */
                    // A held person is skipped, so it keeps its place in the column while being
                    // dragged.
                    if (People_Touch[i]) continue;
                    People_y[i] += 1;
                    ChangePeoplePosition(i);
                    // One person reaching the bottom line ends the round, and return stops moving
                    // the rest.
                    if (People_y[i] >= fPeopleBaseBottom) {
                        findViewById(R.id.imageViewDie).setVisibility(View.VISIBLE);
                        GameOverProc();
                        return;
                    }
                }
            }
        }
    };

    /* 새로운 사람처리타이머시작 */
    private void StartNewPeopleTimer() {
        // One spawn attempt every 1300 ms, with the first attempt at once.
        TimerNewPeople = new Timer();
        TimerNewPeople.schedule(new TimerTask() {
            @Override
            public void run() {
                TimerNewPeopleMethod();
            }
        }, 0, 1300);
    }

    private void TimerNewPeopleMethod() {
        runOnUiThread(TimerNewPeople_Tick);
    }

    private Runnable TimerNewPeople_Tick = new Runnable() {
        public void run() {
            if (bGameOver) return;
            if (bPause) return;

            Random rand = new Random();
            // A random slot is drawn; if it is already running, this tick adds nobody. With 4 of 6
            // slots busy, on average 2 ticks in 6 spawn someone.
            int i = rand.nextInt(MAX_PEOPLE_COUNT);
            if (People_State[i] == PEOPLE_STATE_IDLE) {
                People_State[i] = PEOPLE_STATE_RUN;
                People_Touch[i] = false;
                // While a special person is out, only man or woman (0 or 1) spawn, and no sound or
                // toilet change follows.
                if (bSpecialPeople) {
                    People_Type[i] = rand.nextInt(2);
                } else {
                    People_Type[i] = rand.nextInt(TYPE_MAX);
                    // Types 2..5 play their sound at once. TYPE_OTHER (6) is left out here, since
                    // PeopleSoundArray has no entry for it.
                    if ((People_Type[i] >= TYPE_ALIEN) && (People_Type[i] <= TYPE_DOG)) {
                        PlayPeopleSound(People_Type[i]);
                    }

                    // A special person opens slot 0 on one random side with its own type, so only
                    // that side can take it.
                    if (People_Type[i] > TYPE_WOMAN) {
                        int index = rand.nextInt(2);
                        if (index == 0) {
                            LeftToilet_Type[0] = People_Type[i];
                            ChangeLeftToiletImage(0);
                        } else {
                            RightToilet_Type[0] = People_Type[i];
                            ChangeRightToiletImage(0);
                        }
                        bSpecialPeople = true;
                    }
                }

                // The image, start position and visibility are set only after the type is chosen,
                // so the button appears at the top of the column with its final look.
                ChangePeopleImage(i);
                People_x[i] = fPeopleBaseX;
                People_y[i] = fPeopleBaseTop;
                ChangePeoplePosition(i);
                ShowPeople(i);
            }
        }
    };

    /* 시간체크처리타이머 */
    private void StartCountTimer() {
        // Ticks once per second, with the first tick at once.
        TimerCount = new Timer();
        TimerCount.schedule(new TimerTask() {
            @Override
            public void run() {
                TimerCountMethod();
            }
        }, 0, 1000);
    }

    private void TimerCountMethod() {
        runOnUiThread(TimerCount_Tick);
    }

    private Runnable TimerCount_Tick = new Runnable() {
        public void run() {
            if (bGameOver) return;
            if (bPause) return;
            // Starting from 120, the first tick gives 119, tick 120 reaches 0, and tick 121 ends
            // the round; seconds spent paused are not counted.
            if (iTimeSeconds > 0) iTimeSeconds--;
            else GameOverProc();
        }
    };

    /* 화장실교체타이머시작 */
    private void StartChangeToiletTimer() {
        // A swap chance every 3000 ms, with the first chance at once.
        TimerToiletChange = new Timer();
        TimerToiletChange.schedule(new TimerTask() {
            @Override
            public void run() {
                ToiletChangeMethod();
            }
        }, 0, 3000);
    }

    private void ToiletChangeMethod() {
        runOnUiThread(TimerToiletChange_Tick);
    }

    private Runnable TimerToiletChange_Tick = new Runnable() {
        public void run() {
            if (bGameOver) return;
            if (bPause) return;
            // The sides never swap while a person is held, so the target side cannot change under
            // the finger.
            if (bTouchDown) return;
            Random rand = new Random();
            // Half the ticks swap the regular slot 1 between the sides, for example man left and
            // woman right become woman left and man right. The tick leaves slot 0 alone.
            int index = rand.nextInt(2);
            if (index == 0) {
                Integer iType = LeftToilet_Type[1];
                LeftToilet_Type[1] = RightToilet_Type[1];
                ChangeLeftToiletImage(1);
                RightToilet_Type[1] = iType;
                ChangeRightToiletImage(1);
            }
        }
    };

    private void HideLeftToilet1() {
        // Background 0 clears the image. ChangeLeftToiletImage(0) is called only after slot 0 gets
        // a type in 0..6, because 10 would be past the end of ToiletImageArray.
        findViewById(R.id.imageViewToiletLeft1).setBackgroundResource(0);
        LeftToilet_Type[0] = TYPE_OTHER + 4;
    }

    private void HideRightToilet1() {
        findViewById(R.id.imageViewToiletRight1).setBackgroundResource(0);
        RightToilet_Type[0] = TYPE_OTHER + 4;
    }

    /**
     * Slot 0 draws in imageViewToiletLeft1 and slot 1 in imageViewToiletLeft2; the slot's type
     * must be set before the call.
     */
    private void ChangeLeftToiletImage(Integer slot) {
        switch (slot) {
            case 0:
                findViewById(R.id.imageViewToiletLeft1).setBackgroundResource(ToiletImageArray[LeftToilet_Type[slot]]);
                break;
            case 1:
                findViewById(R.id.imageViewToiletLeft2).setBackgroundResource(ToiletImageArray[LeftToilet_Type[slot]]);
                break;
            default:
                break;
        }
    }

    /**
     * Right-side twin of ChangeLeftToiletImage, with slot 0 drawn in imageViewToiletRight1 and
     * slot 1 in imageViewToiletRight2.
     */
    private void ChangeRightToiletImage(Integer slot) {
        switch (slot) {
            case 0:
                findViewById(R.id.imageViewToiletRight1).setBackgroundResource(ToiletImageArray[RightToilet_Type[slot]]);
                break;
            case 1:
                findViewById(R.id.imageViewToiletRight2).setBackgroundResource(ToiletImageArray[RightToilet_Type[slot]]);
                break;
            default:
                break;
        }
    }

    /**
     * Maps slot 0..5 to buttons 1..6; any other value does nothing.
     */
    private void ChangePeopleImage(Integer people_id) {
        switch (people_id) {
            case 0:
                findViewById(R.id.imageButtonPeople1).setBackgroundResource(PeopleImageArray[People_Type[people_id]]);
                break;
            case 1:
                findViewById(R.id.imageButtonPeople2).setBackgroundResource(PeopleImageArray[People_Type[people_id]]);
                break;
            case 2:
                findViewById(R.id.imageButtonPeople3).setBackgroundResource(PeopleImageArray[People_Type[people_id]]);
                break;
            case 3:
                findViewById(R.id.imageButtonPeople4).setBackgroundResource(PeopleImageArray[People_Type[people_id]]);
                break;
            case 4:
                findViewById(R.id.imageButtonPeople5).setBackgroundResource(PeopleImageArray[People_Type[people_id]]);
                break;
            case 5:
                findViewById(R.id.imageButtonPeople6).setBackgroundResource(PeopleImageArray[People_Type[people_id]]);
                break;
            default:
                break;
        }
    }

    private void ChangePeoplePosition(Integer people_id) {
        switch (people_id) {
            case 0:
                ImageButton button_people1 = findViewById(R.id.imageButtonPeople1);
                button_people1.setX(People_x[people_id]);
                button_people1.setY(People_y[people_id]);
                break;
            case 1:
                ImageButton button_people2 = findViewById(R.id.imageButtonPeople2);
                button_people2.setX(People_x[people_id]);
                button_people2.setY(People_y[people_id]);
                break;
            case 2:
                ImageButton button_people3 = findViewById(R.id.imageButtonPeople3);
                button_people3.setX(People_x[people_id]);
                button_people3.setY(People_y[people_id]);
                break;
            case 3:
                ImageButton button_people4 = findViewById(R.id.imageButtonPeople4);
                button_people4.setX(People_x[people_id]);
                button_people4.setY(People_y[people_id]);
                break;
            case 4:
                ImageButton button_people5 = findViewById(R.id.imageButtonPeople5);
                button_people5.setX(People_x[people_id]);
                button_people5.setY(People_y[people_id]);
                break;
            case 5:
                ImageButton button_people6 = findViewById(R.id.imageButtonPeople6);
                button_people6.setX(People_x[people_id]);
                button_people6.setY(People_y[people_id]);
                break;
            default:
                break;
        }
    }

    private void HidePeople(Integer people_id) {
        // Parks the person at (-50, -50) and hides it, storing that position so the slot's
        // coordinates match the view.
        People_x[people_id] = -50;
        People_y[people_id] = -50;
        switch (people_id) {
            case 0:
                ImageButton button_people1 = findViewById(R.id.imageButtonPeople1);
                button_people1.setX(People_x[people_id]);
                button_people1.setY(People_y[people_id]);
                button_people1.setVisibility(View.INVISIBLE);
                break;
            case 1:
                ImageButton button_people2 = findViewById(R.id.imageButtonPeople2);
                button_people2.setX(People_x[people_id]);
                button_people2.setY(People_y[people_id]);
                button_people2.setVisibility(View.INVISIBLE);
                break;
            case 2:
                ImageButton button_people3 = findViewById(R.id.imageButtonPeople3);
                button_people3.setX(People_x[people_id]);
                button_people3.setY(People_y[people_id]);
                button_people3.setVisibility(View.INVISIBLE);
                break;
            case 3:
                ImageButton button_people4 = findViewById(R.id.imageButtonPeople4);
                button_people4.setX(People_x[people_id]);
                button_people4.setY(People_y[people_id]);
                button_people4.setVisibility(View.INVISIBLE);
                break;
            case 4:
                ImageButton button_people5 = findViewById(R.id.imageButtonPeople5);
                button_people5.setX(People_x[people_id]);
                button_people5.setY(People_y[people_id]);
                button_people5.setVisibility(View.INVISIBLE);
                break;
            case 5:
                ImageButton button_people6 = findViewById(R.id.imageButtonPeople6);
                button_people6.setX(People_x[people_id]);
                button_people6.setY(People_y[people_id]);
                button_people6.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Only visibility changes here; image and position are set by the spawn tick before this call.
     */
    private void ShowPeople(Integer people_id) {
        switch (people_id) {
            case 0:
                findViewById(R.id.imageButtonPeople1).setVisibility(View.VISIBLE);
                break;
            case 1:
                findViewById(R.id.imageButtonPeople2).setVisibility(View.VISIBLE);
                break;
            case 2:
                findViewById(R.id.imageButtonPeople3).setVisibility(View.VISIBLE);
                break;
            case 3:
                findViewById(R.id.imageButtonPeople4).setVisibility(View.VISIBLE);
                break;
            case 4:
                findViewById(R.id.imageButtonPeople5).setVisibility(View.VISIBLE);
                break;
            case 5:
                findViewById(R.id.imageButtonPeople6).setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    private void ChangeScoreText() {
        TextView textView = findViewById(R.id.textViewScore);
        // The score shows as a plain integer that is rewritten on each change, starting at 0 from
        // GameInitProc.
        textView.setText(String.format("%d", iScore));
    }

    public static int getScreenWidth() {
        // Reads the whole device display from the system resources, in pixels, not the size of the
        // activity window.
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    private int GetScreenMoveTime() {
        // The height bands map to periods as follows: up to 480 gives 10 ms, up to 768 gives 7, up
        // to 1080 gives 5, and above that 2. For example, a 720-high screen falls in the second
        // band and ticks every 7 ms.
        int screenHeight = getScreenHeight();
        if (screenHeight <= 480) return 10;
        if ((screenHeight > 480) & (screenHeight <= 768)) return 7;
        if ((screenHeight > 768) & (screenHeight <= 1080)) return 5;
        if (screenHeight > 1080) return 2;
        return 10;
    }

    private void PlayMoveRightSound() {
        if (bMute) return;
        // Each call releases the previous player before creating a new one, so a repeat cuts off
        // the last sound instead of adding another player.
        if (MoveRightPlayer != null) {
            MoveRightPlayer.release();
            MoveRightPlayer = null;
        }
        MoveRightPlayer = MediaPlayer.create(this, R.raw.moveright);
        MoveRightPlayer.start();
    }

    private void PlayGameOverSound() {
        if (bMute) return;
        if (GameOverPlayer != null) {
            GameOverPlayer.release();
            GameOverPlayer = null;
        }
        GameOverPlayer = MediaPlayer.create(this, R.raw.gameover);
        GameOverPlayer.start();
    }

    private void PlayBackMusicSound() {
        if (bMute) return;
        if (BackMusicPlayer != null) {
            BackMusicPlayer.release();
            BackMusicPlayer = null;
        }
        BackMusicPlayer = MediaPlayer.create(this, R.raw.backmusic);
        // setLooping after start keeps the track repeating until StopBackMusicSound runs.
        BackMusicPlayer.start();
        BackMusicPlayer.setLooping(true);
    }

    private void StopBackMusicSound() {
        if (BackMusicPlayer != null) {
            BackMusicPlayer.stop();
            BackMusicPlayer.release();
            // Nulling the field is what tells onPause and the next PlayBackMusicSound that no
            // music is playing.
            BackMusicPlayer = null;
        }
    }

    private void PlayPeopleSound(int iType) {
        if (bMute) return;
        // Rotate through three players so overlapping sounds can play
        if (iPeoplePlayer == 0) {
            if (PeoplePlayer1 != null) {
                PeoplePlayer1.release();
                PeoplePlayer1 = null;
            }
            PeoplePlayer1 = MediaPlayer.create(this, PeopleSoundArray[iType]);
            PeoplePlayer1.start();
            iPeoplePlayer++;
        } else if (iPeoplePlayer == 1) {
            if (PeoplePlayer2 != null) {
                PeoplePlayer2.release();
                PeoplePlayer2 = null;
            }
            PeoplePlayer2 = MediaPlayer.create(this, PeopleSoundArray[iType]);
            PeoplePlayer2.start();
            iPeoplePlayer++;
        } else {
            if (PeoplePlayer3 != null) {
                PeoplePlayer3.release();
                PeoplePlayer3 = null;
            }
            PeoplePlayer3 = MediaPlayer.create(this, PeopleSoundArray[iType]);
            PeoplePlayer3.start();
            iPeoplePlayer = 0;
        }

    }
}
