/*
 * Exercises PlayerActivity under Robolectric's shadow media player, with two registered lecture
 * files, each 200000 ms long and taking 500 ms to prepare. The tests cover the loading dialog and
 * time labels, seeking and skipping, pause and play, recording a finished song, auto-play wrapping
 * to the first song, closing at the end without auto-play, favourites in the database, releasing
 * resources when the user leaves early, and the share intent. Time advances by idling the main
 * looper for set spans, and times() also sleeps briefly before it reads the labels.
 */
package com.valrania.fultonsheen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valrania.fultonsheen.constants.FultonSheenUtils;
import com.valrania.fultonsheen.constants.TransparentProgressDialogWithText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Timer;
import java.util.TimerTask;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
    @Rule
    public final LibraryScreen library = new LibraryScreen();

    private PlayerActivity open(MainActivity main, String... path) {
        for (String file : new String[]{"one.mp3", "two.mp3"}) {
            // Each address gets a 200000 ms duration and a 500 ms preparation delay; it must match
            // the address the player builds from a song's file name.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://media-host.example/audio/lectures/" + file),
                    new ShadowMediaPlayer.MediaInfo(200000, 500));
        }
        return library.launch(PlayerActivity.class, LibraryScreen.tap(main, path));
    }

    private PlayerActivity play(MainActivity main, String song) {
        PlayerActivity player = open(main, "Lectures", song);
        // 600 ms covers the 500 ms preparation delay.
        idle(600);
        return player;
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String times(PlayerActivity player) throws InterruptedException {
        // A real sleep followed by a zero idle lets work posted from another thread reach the main
        // looper before the labels are read.
        Thread.sleep(300);
        idle(0);
        return text(player, R.id.player_song_current_duration_textview) + "/"
                + text(player, R.id.player_song_total_duration_textview);
    }

    private static String text(PlayerActivity player, int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    private static int heart(PlayerActivity player) {
        // Identifies the heart drawable by the resource id it was created from.
        return shadowOf(((ImageView) player.findViewById(R.id.favourite_imageview)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void songPlaysWithTimesSeekStepsAndPause() throws InterruptedException {
        PlayerActivity player = open(library.start(), "Lectures", "Lecture Two");
        assertTrue(ShadowDialog.getLatestDialog() instanceof TransparentProgressDialogWithText);
        idle(600);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Lecture Two", text(player, R.id.player_song_name_textview));
        idle(65000);
        // 65 s of idling shows as 01:05 of the 200 s song, whose length reads 03:20.
        assertEquals("01:05/03:20", times(player));

        SeekBar seekBar = player.findViewById(R.id.player_song_progressbar);
        // Half the bar is 01:40 of the 03:20 song.
        seekBar.setProgress(50);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        idle(0);
        assertEquals("01:40/03:20", times(player));
        // Next moves 15 s forward (01:40 to 01:55), and back then moves 5 s (01:55 to 01:50).
        player.findViewById(R.id.next_imageview).performClick();
        assertEquals("01:55", text(player, R.id.player_song_current_duration_textview));
        idle(0);
        player.findViewById(R.id.player_back_imageview).performClick();
        assertEquals("01:50", text(player, R.id.player_song_current_duration_textview));

        player.findViewById(R.id.pause_imageview).performClick();
        // Each button hides itself when clicked, so only one of pause and play shows at a time.
        assertEquals(View.GONE, player.findViewById(R.id.pause_imageview).getVisibility());
        player.findViewById(R.id.play_imageview).performClick();
        assertEquals(View.GONE, player.findViewById(R.id.play_imageview).getVisibility());
    }

    @Test
    public void trackEndIsRecordedAndAutoPlayWrapsToTheFirstSong() {
        MainActivity main = library.start();
        // Auto-play is switched on before the player opens.
        main.findViewById(R.id.auto_play_checkbox).performClick();
        PlayerActivity player = play(main, "Lecture Two");
        player.findViewById(R.id.favourite_imageview).performClick();
        // 200600 ms passes the end of the 200 s song. The heart shows unfilled afterwards because
        // the next song, unlike the one just marked, is not a favourite.
        idle(200600);
        assertEquals(R.drawable.favorite, heart(player));

        assertEquals("Lecture One", text(player, R.id.player_song_name_textview));
        assertFalse(player.isFinishing());
        Cursor cursor = FultonSheenUtils.getDataBaseHelper().getReadableDatabase()
                .rawQuery("SELECT category || sub_category || child || song FROM played_songs", null);
        assertTrue(cursor.moveToFirst());
        // The || concatenation joins the row's four fields; NA fills sub_category and child for a
        // song opened straight from a category.
        assertEquals("LecturesNANALecture Two", cursor.getString(0));
        // Exactly one row exists: only the finished song is recorded, not the one auto-play
        // started.
        assertEquals(1, cursor.getCount());
    }

    @Test
    public void trackEndClosesThePlayerWithoutAutoPlay() {
        PlayerActivity player = play(library.start(), "Lecture One");
        // Together with the 600 ms in play(), this passes the end of the song, and without
        // auto-play the song's end finishes the activity.
        idle(200000);
        assertTrue(player.isFinishing());
    }

    @Test
    public void heartAddsAndRemovesTheFavouriteAndAReopenedFavouriteShowsIt() {
        MainActivity main = library.start();
        PlayerActivity player = play(main, "Lecture One");

        player.findViewById(R.id.favourite_imageview).performClick();
        assertEquals(player.getString(R.string.favorite_song_added_message), LibraryScreen.alertText());
        assertEquals(R.drawable.fill_favorite, heart(player));
        // The stored url is the song's file path, not the full address.
        assertEquals("lectures/one.mp3", FultonSheenUtils.getFavouriteMap().get("Lectures").get(0).getFavouriteUrl());

        player.findViewById(R.id.favourite_imageview).performClick();
        assertEquals(player.getString(R.string.remove_favorite_song_message), LibraryScreen.alertText());
        assertEquals(R.drawable.favorite, heart(player));
        assertTrue(FultonSheenUtils.getFavouriteMap().isEmpty());

        // A third tap adds the favourite again, so the reopened player finds it in the database
        // and shows the filled heart.
        player.findViewById(R.id.favourite_imageview).performClick();
        player.finish();
        // The Lectures level is still open in the main screen, so Lecture One can be tapped
        // directly.
        player = library.launch(PlayerActivity.class, LibraryScreen.tap(main, "Lecture One"));
        idle(600);
        assertEquals(R.drawable.fill_favorite, heart(player));
    }

    @Test
    public void leavingBeforeTheSongIsReadyReleasesThePlayerItsTimerAndDialog() {
        PlayerActivity player = open(library.start(), "Lectures", "Lecture One");
        // These private fields are read by reflection, so renaming them breaks this test.
        MediaPlayer mediaPlayer = ReflectionHelpers.getField(player, "mMediaPlayer");
        Timer timer = ReflectionHelpers.getField(player, "mTimer");
        // Destroys the started activities before the 500 ms preparation ends.
        library.after();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(mediaPlayer).getState());
        // A cancelled Timer throws IllegalStateException on schedule, which shows the teardown
        // cancelled it.
        assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() { public void run() { } }, 0));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // A fresh start shows a new dialog, so the earlier dismissal came from the teardown.
        open(library.start(), "Lectures", "Lecture One");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void shareOffersTheStoreLink() {
        PlayerActivity player = play(library.start(), "Lecture One");
        player.findViewById(R.id.share_imageview).performClick();

        Intent chooser = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is the app's store page followed by two newlines.
        assertEquals("https://play.google.com/store/apps/details?id=com.valrania.fultonsheen\n\n",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
