package com.qualenix.pee;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Starts MainActivity to its main menu and plays as a person would, while the game's own timers run. */
abstract class GameTestBase {
    static final int[] PEOPLE = {R.id.imageButtonPeople1, R.id.imageButtonPeople2, R.id.imageButtonPeople3,
            R.id.imageButtonPeople4, R.id.imageButtonPeople5, R.id.imageButtonPeople6};
    static final List<Integer> PEOPLE_IMAGES = Arrays.asList(R.drawable.c2_a, R.drawable.c2_b,
            R.drawable.c2_c, R.drawable.c2_d, R.drawable.c2_e, R.drawable.c2_f, R.drawable.c2_g);
    static final int[] TOILET_IMAGES = {R.drawable.c1_a, R.drawable.c1_b, R.drawable.c1_c, R.drawable.c1_d,
            R.drawable.c1_e, R.drawable.c1_f, R.drawable.c1_g};

    ActivityController<MainActivity> controller;
    MainActivity activity;
    /** Every MediaPlayer the app creates, in order. */
    final List<MediaPlayer> created = new ArrayList<>();

    @Before
    public void startToMainMenu() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> created.add(player));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        shadowOf(getMainLooper()).idle();
    }

    @After
    public void endGame() throws InterruptedException {
        // The game's timers outlive the test: a paused game's ticks do nothing, and an ended game's
        // dialog is let come now, not in the next test.
        View pause = activity.findViewById(R.id.imageButtonPause);
        if (pause != null && image(pause) == R.drawable.pause_1) pause.performClick();
        if (over()) run(1100);
    }

    void play() {
        activity.findViewById(R.id.imageButtonMainPlay).performClick();
    }

    /** Runs the main looper for up to ms of real time, until done holds; says whether it did. */
    boolean runUntil(long ms, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            Thread.sleep(10);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        return true;
    }

    void run(long ms) throws InterruptedException {
        runUntil(ms, () -> false);
    }

    View person(int i) {
        return activity.findViewById(PEOPLE[i]);
    }

    /** The slot of a shown person whose type is from minType to maxType (0, 1 regular; 2 to 6 special), or -1. */
    int shown(int minType, int maxType) {
        for (int i = 0; i < PEOPLE.length; i++) {
            if (person(i).isShown() && type(i) >= minType && type(i) <= maxType) return i;
        }
        return -1;
    }

    int type(int i) {
        return PEOPLE_IMAGES.indexOf(image(person(i)));
    }

    static int image(View view) {
        return view.getBackground() == null ? 0 : shadowOf(view.getBackground()).getCreatedFromResId();
    }

    int image(int id) {
        return image(activity.findViewById(id));
    }

    String score() {
        return ((TextView) activity.findViewById(R.id.textViewScore)).getText().toString();
    }

    void touch(int i, int action, float x) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, 300, 0);
        person(i).dispatchTouchEvent(event);
        event.recycle();
    }

    /** Presses person i, drags it to the side whose toilet matches it, or to the other side, and lets go. */
    void drop(int i, boolean match) {
        touch(i, MotionEvent.ACTION_DOWN, 0);
        int toilet = TOILET_IMAGES[type(i)];
        boolean right = image(R.id.imageViewToiletRight1) == toilet || image(R.id.imageViewToiletRight2) == toilet;
        float x = right == match ? 240 : 10;
        touch(i, MotionEvent.ACTION_MOVE, x);
        touch(i, MotionEvent.ACTION_UP, x);
    }

    /** Drops every shown person on its own toilet; returns false so that runUntil can go on with it. */
    boolean sortAll() {
        for (int i = 0; i < PEOPLE.length; i++) {
            if (person(i).isShown()) drop(i, true);
        }
        return false;
    }

    /** Presses every shown person of a regular type, or of every type, and holds it. */
    void holdAll(boolean regularOnly) {
        for (int i = 0; i < PEOPLE.length; i++) {
            if (person(i).isShown() && (!regularOnly || type(i) < 2)) touch(i, MotionEvent.ACTION_DOWN, 0);
        }
    }

    /** Where each person is and what the toilets show. */
    String scene() {
        StringBuilder scene = new StringBuilder();
        for (int i = 0; i < PEOPLE.length; i++) {
            scene.append(person(i).isShown()).append(person(i).getY()).append(' ');
        }
        return scene.append(image(R.id.imageViewToiletLeft2)).append(image(R.id.imageViewToiletLeft1)).toString();
    }

    boolean over() {
        return activity.GameOverPlayer != null;
    }

    /** Whether the player was made for the given raw sound and has been started. */
    boolean plays(MediaPlayer player, int raw) {
        DataSource sound = DataSource.toDataSource("android.resource://com.qualenix.pee/" + raw);
        return player != null && shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED
                && shadowOf(player).getDataSource().equals(sound);
    }
}
