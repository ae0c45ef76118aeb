/*
 * Plays games from Play to their end with MainActivity's timers running: the state of a new game,
 * spawning and falling, dragging, the swapping of the regular toilets, and the three ways a game
 * ends (a wrong drop, a person reaching the die image, and the countdown). The tests hold people
 * with holdAll to stop them falling, or drop them with sortAll, so that a game lasts until the
 * case under test comes. Special people are those of type 2 to 6 as shown() numbers them.
 */
package com.qualenix.pee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import com.google.android.gms.ads.AdListener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** A game from Play to its end, with MainActivity's own timers running. */
@RunWith(RobolectricTestRunner.class)
public class PlayTest extends GameTestBase {
    @Test
    public void playStartsAGame() {
        play();
        // This banner is part of the game screen.
        assertNotNull(activity.findViewById(R.id.adViewBanner3));
        // A new game shows the two regular toilets, one on each side; the special slots have no
        // background, which image() reports as 0.
        assertEquals(R.drawable.c1_a, image(R.id.imageViewToiletLeft2));
        assertEquals(R.drawable.c1_b, image(R.id.imageViewToiletRight2));
        assertEquals(0, image(R.id.imageViewToiletLeft1));
        assertEquals(0, image(R.id.imageViewToiletRight1));
        assertEquals("0", score());
        assertEquals(R.drawable.pause_1, image(R.id.imageButtonPause));
        assertEquals(R.drawable.musicon_1, image(R.id.imageButtonMute));
        // The die image stays hidden until a person reaches it.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.imageViewDie).getVisibility());
        assertTrue(plays(activity.BackMusicPlayer, R.raw.backmusic));
    }

    @Test
    public void anAdReloadFailingDuringAGameLeavesItRunning() throws Exception {
        // An interstitial closes and is reloaded; the player starts a game before the reload fails.
        AdListener ads = ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "mInterstitialAd"), "adListener");
        // Closing triggers a reload whose failure is posted to the main looper, so it arrives
        // during the runUntil after play().
        ads.onAdClosed();
        play();
        assertTrue(runUntil(2000, () -> shown(0, 6) >= 0));
        // The game screen is still shown after that failure has been handled.
        assertNotNull(activity.findViewById(R.id.adViewBanner3));
    }

    @Test
    public void peopleSpawnAtTheTopCentreAndFall() throws Exception {
        play();
        assertTrue(runUntil(2000, () -> shown(0, 6) >= 0));
        View first = person(shown(0, 6));
        // The person's centre is at x 160, exactly.
        assertEquals(160 - first.getWidth() / 2, first.getX(), 0);
        assertTrue(first.getY() < 50);
        assertTrue(type(shown(0, 6)) >= 0);
        float y = first.getY();
        // It falls within 300 ms on its own.
        run(300);
        assertTrue(first.getY() > y);

        // Hold the regular people until a special one comes: its toilet shows on one side only.
        assertTrue(runUntil(15000, () -> {
            // Held regular people do not fall, so the game lasts while waiting for a special one.
            holdAll(true);
            return shown(2, 6) >= 0;
        }));
        int toilet = TOILET_IMAGES[type(shown(2, 6))];
        int left = image(R.id.imageViewToiletLeft1);
        int right = image(R.id.imageViewToiletRight1);
        // Exactly one special slot shows that toilet; the other stays empty.
        assertTrue(left == toilet && right == 0 || right == toilet && left == 0);
        // Until it falls, the new people are regular ones.
        assertTrue(runUntil(6000, () -> {
            holdAll(true);
            int specials = 0;
            for (int i = 0; i < PEOPLE.length; i++) {
                if (person(i).isShown() && type(i) > 1) specials++;
            }
            // This assertion runs on every tick, so two specials at once fail the test.
            assertTrue(specials <= 1);
            // The special person is not held, so it falls and the game ends.
            return over();
        }));
    }

    @Test
    public void draggingSortsPeople() throws Exception {
        play();
        assertTrue(runUntil(15000, () -> {
            holdAll(true);
            return shown(2, 6) >= 0;
        }));
        int special = shown(2, 6);
        View person = person(special);
        touch(special, MotionEvent.ACTION_DOWN, 0);
        float y = person.getY();
        run(300);
        // A held person does not fall.
        assertEquals(y, person.getY(), 0);
        touch(special, MotionEvent.ACTION_MOVE, 100);
        // The person jumps to the touch point: touch() always sends y 300.
        assertEquals(100, person.getX(), 0);
        assertEquals(300, person.getY(), 0);

        drop(special, true);
        // The matching drop scores, hides the person and clears both special toilets.
        assertEquals("1", score());
        assertFalse(person.isShown());
        assertEquals(0, image(R.id.imageViewToiletLeft1));
        assertEquals(0, image(R.id.imageViewToiletRight1));
        assertTrue(runUntil(2000, () -> shown(0, 6) >= 0));
        drop(shown(0, 6), true);
        // A regular person that comes next scores too.
        assertEquals("2", score());
    }

    @Test
    public void wrongDropEndsTheGame() throws Exception {
        play();
        assertTrue(runUntil(2000, () -> shown(0, 6) >= 0));
        drop(shown(0, 6), false);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imageViewDie).getVisibility());
        assertTrue(plays(activity.GameOverPlayer, R.raw.gameover));
        // A wrong drop ends the game without scoring.
        assertEquals("0", score());

        // Nothing moves, spawns or swaps any more.
        String before = scene();
        run(1500);
        assertEquals(before, scene());
    }

    @Test
    public void aPersonReachingTheDieImageEndsTheGame() throws Exception {
        play();
        // With nothing held or dropped, the first person falls to the die image within 15 s.
        assertTrue(runUntil(15000, this::over));
        View die = activity.findViewById(R.id.imageViewDie);
        assertEquals(View.VISIBLE, die.getVisibility());
        float lowest = 0;
        for (int i = 0; i < PEOPLE.length; i++) {
            if (person(i).isShown()) lowest = Math.max(lowest, person(i).getY());
        }
        // It ends on the tick the person's top reaches a third of the way into the die image.
        float limit = die.getY() + die.getHeight() / 3;
        // For example, a die image at y 400 with height 90 gives a limit of 430, so the lowest
        // person must be from 430 up to 431.
        assertTrue(lowest >= limit && lowest < limit + 1);
    }

    @Test
    public void regularToiletsSwapButNotWhileAPersonIsHeld() throws Exception {
        play();
        // Sorting keeps the game alive until the left regular toilet shows the right one's image,
        // that is, until a swap.
        assertTrue(runUntil(30000, () -> sortAll() || image(R.id.imageViewToiletLeft2) == R.drawable.c1_b));
        // A swap exchanges both sides.
        assertEquals(R.drawable.c1_a, image(R.id.imageViewToiletRight2));

        assertTrue(runUntil(2000, () -> shown(0, 6) >= 0));
        holdAll(false);
        // Three swap ticks come in nine and a half seconds.
        assertFalse(runUntil(9500, () -> {
            // New spawns are held on each tick too, so no person is ever free.
            holdAll(false);
            return image(R.id.imageViewToiletLeft2) != R.drawable.c1_b || over();
        }));
    }

    @Test
    public void countdownEndsTheGame() throws Exception {
        play();
        // Two seconds left, set by reflection.
        ReflectionHelpers.setField(activity, "iTimeSeconds", 2);
        // The game survives the first 1.5 s while sortAll keeps every person sorted, so nothing
        // falls or is dropped wrongly.
        assertFalse(runUntil(1500, () -> sortAll() || over()));
        assertTrue(runUntil(5000, () -> sortAll() || over()));
        // The die image stays hidden, so the countdown, not a fall, ended it.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.imageViewDie).getVisibility());
    }
}
