/*
 * Checks the game-over dialog, the pause and mute buttons, leaving and returning to the screen,
 * and which sounds the app starts for each event. Each test starts a game with play() and then
 * advances the main looper in real time with runUntil or run, so MainActivity's own timers fire
 * between checks. Game state is compared as scene() snapshots and score text before and after an
 * action. Sounds are checked through created, which records each MediaPlayer in creation order,
 * and through plays(), which matches a player's data source and started state.
 */
package com.qualenix.pee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/** The game over dialog, pause, mute and the game's sounds. */
@RunWith(RobolectricTestRunner.class)
public class ControlsTest extends GameTestBase {
    @Test
    public void gameOverDialogYesAndNoReturnToTheMainMenu() throws Exception {
        // Each pass starts a fresh game from the main menu that the previous pass's button
        // returned to.
        for (int button : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            // On the second pass this is the first pass's dialog, so the later checks still see
            // only a newly shown one.
            Dialog before = ShadowDialog.getLatestDialog();
            play();
            assertEquals("0", score());
            assertTrue(runUntil(2000, () -> shown(0, 6) >= 0));
            // One matching drop and then one wrong drop: the score of 1 shows the first counted
            // and the second ended the game without scoring.
            drop(shown(0, 6), true);
            assertTrue(runUntil(2000, () -> shown(0, 6) >= 0));
            drop(shown(0, 6), false);
            assertEquals("1", score());

            // The dialog is absent 500 ms after the game ends but appears within the next 1500 ms,
            // so it comes after a delay.
            run(500);
            assertEquals(before, ShadowDialog.getLatestDialog());
            assertTrue(runUntil(1500, () -> ShadowDialog.getLatestDialog() != before));
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            // Not cancelable, so only the two buttons can close it.
            assertFalse(shadowOf(dialog).isCancelable());
            assertEquals("Game Over", ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText());
            assertEquals("Do you want to continue?", ((TextView) dialog.findViewById(android.R.id.message)).getText());

            dialog.getButton(button).performClick();
            run(100);
            assertFalse(dialog.isShowing());
            // These are main-menu views, as StartTest also shows.
            assertNotNull(activity.findViewById(R.id.adViewBanner2));
            assertNotNull(activity.findViewById(R.id.imageButtonMainPlay));
        }
    }

    @Test
    public void pauseStopsTheGameUntilResumed() throws Exception {
        play();
        assertTrue(runUntil(2000, () -> shown(0, 6) >= 0));
        // With one second left, the countdown would end the game within the 6.5 s wait if it
        // ticked while paused; after resuming it ends the game within the 5 s wait below.
        ReflectionHelpers.setField(activity, "iTimeSeconds", 1);
        activity.findViewById(R.id.imageButtonPause).performClick();
        assertEquals(R.drawable.play_1, image(R.id.imageButtonPause));
        // Pausing releases the background music, leaving the field null.
        assertNull(activity.BackMusicPlayer);

        // No fall, spawn, swap or countdown while paused; two swap ticks come in six and a half seconds.
        View person = person(shown(0, 6));
        float y = person.getY();
        String before = scene();
        // A false result means the scene stayed the same for the whole 6.5 s and the game never
        // ended.
        assertFalse(runUntil(6500, () -> !scene().equals(before) || over()));

        activity.findViewById(R.id.imageButtonPause).performClick();
        assertEquals(R.drawable.pause_1, image(R.id.imageButtonPause));
        assertTrue(runUntil(5000, this::over));
        // The same person fell further once the game was resumed.
        assertTrue(person.getY() > y);
    }

    @Test
    public void leavingTheScreenHoldsTheGameUntilItComesBack() throws Exception {
        // A baseline count, so Timer threads left running by earlier tests do not count against
        // this one.
        long timers = timerThreads();
        play();
        assertTrue(runUntil(2000, () -> shown(0, 6) >= 0));
        drop(shown(0, 6), true);
        assertTrue(runUntil(2000, () -> shown(0, 6) >= 0));
        // A lifecycle pause, like leaving the screen, also releases the background music.
        controller.pause();
        assertNull(activity.BackMusicPlayer);
        String before = scene();
        assertFalse(runUntil(1000, () -> !scene().equals(before) || over()));
        controller.resume();
        // Resuming makes a new background music player, and within 500 ms the game moves again.
        assertTrue(plays(activity.BackMusicPlayer, R.raw.backmusic));
        assertTrue(runUntil(500, () -> !scene().equals(before)));

        // A game paused with its button stays paused and silent when the screen comes back.
        activity.findViewById(R.id.imageButtonPause).performClick();
        // Leaving and returning while paused by the button must not restart the music or the game.
        controller.pause().resume();
        assertNull(activity.BackMusicPlayer);
        String paused = scene();
        assertFalse(runUntil(500, () -> !scene().equals(paused)));

        // Closing the screen ends the game's timers and frees its sounds.
        controller.pause().stop().destroy();
        // Timer threads end asynchronously, so the count is polled for up to a second.
        assertTrue(runUntil(1000, () -> timerThreads() <= timers));
        // END means every player the app made has been released.
        for (MediaPlayer player : created) assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    /**
     * java.util.Timer names its threads "Timer-" followed by a number by default, so this counts
     * the live timers.
     */
    static long timerThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    @Test
    public void muteSilencesEverySoundUntilUnmuted() throws Exception {
        play();
        // Muting swaps the icon and releases the background music at once.
        activity.findViewById(R.id.imageButtonMute).performClick();
        assertEquals(R.drawable.musicoff_1, image(R.id.imageButtonMute));
        assertNull(activity.BackMusicPlayer);

        int players = created.size();
        // sortAll always returns false, so this sorts every shown person each tick for the full
        // three seconds.
        runUntil(3000, this::sortAll);
        assertNotEquals("0", score());
        // Scoring while muted made no new player, so no spawn or drop sound was started.
        assertEquals(players, created.size());

        activity.findViewById(R.id.imageButtonMute).performClick();
        assertEquals(R.drawable.musicon_1, image(R.id.imageButtonMute));
        // Unmuting makes exactly one player: the background music.
        assertEquals(players + 1, created.size());
        assertTrue(plays(activity.BackMusicPlayer, R.raw.backmusic));
    }

    @Test
    public void soundsPlayForSpawnsDropsAndGameOver() throws Exception {
        // sounds[t] is the sound expected for a person whose type() is t.
        int[] sounds = {R.raw.man, R.raw.women, R.raw.unhumen, R.raw.disabled, R.raw.baby, R.raw.dog};
        play();
        assertTrue(plays(activity.BackMusicPlayer, R.raw.backmusic));
        assertTrue(activity.BackMusicPlayer.isLooping());

        // Special people's sounds rotate over the three people players.
        MediaPlayer[] last = new MediaPlayer[3];
        // Kept in an array so the lambda can update it.
        int[] heard = {0};
        assertTrue(runUntil(30000, () -> {
            MediaPlayer[] now = {activity.PeoplePlayer1, activity.PeoplePlayer2, activity.PeoplePlayer3};
            for (int p = 0; p < 3; p++) {
                if (now[p] != last[p]) {
                    // The k-th new sound lands in slot k mod 3; for example the fourth, with heard
                    // at 3, goes back to PeoplePlayer1.
                    assertEquals(heard[0] % 3, p);
                    assertTrue(plays(now[p], sounds[type(shown(2, 6))]));
                    last[p] = now[p];
                    heard[0]++;
                }
            }
            // Sorting keeps the game alive so more special people spawn.
            sortAll();
            return heard[0] == 4;
        }));
        assertTrue(plays(activity.MoveRightPlayer, R.raw.moveright));

        // A wrong drop of a man or a woman plays that person's sound.
        assertTrue(runUntil(30000, () -> shown(0, 1) >= 0 || sortAll()));
        // Read before the drop, since the drop hides the person.
        int type = type(shown(0, 1));
        drop(shown(0, 1), false);
        // The wrong drop makes the person's player and then the game-over player, so the person's
        // is second to last.
        assertTrue(plays(created.get(created.size() - 2), sounds[type]));
        assertTrue(plays(activity.GameOverPlayer, R.raw.gameover));
    }
}
