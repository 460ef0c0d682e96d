/*
 * Plays one audio track from the static mSubCategorySongList, chosen by the static SONG_NUMBER
 * index, and shows its title, elapsed time and total time. initView binds the views and click
 * listeners, creates the MediaPlayer and Timer, then calls playSong, which resets the player,
 * builds the stream address from the item's url and prepares it asynchronously behind a progress
 * dialog. Once prepared, playback starts and the Timer posts a message every 100 ms to mHandler,
 * which refreshes the labels and seek bar. On completion the track is recorded as played, and a
 * stored setting decides whether the next index plays or the activity finishes.
 */
package com.valrania.fultonsheen;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.valrania.fultonsheen.constants.FultonSheenUtils;
import com.valrania.fultonsheen.constants.TransparentProgressDialogWithText;
import com.valrania.fultonsheen.fragments.CategoryFragment;
import com.valrania.fultonsheen.fragments.SubCategoryChildFragment;
import com.valrania.fultonsheen.fragments.SubCategoryFragment;
import com.valrania.fultonsheen.models.FavouriteModel;
import com.valrania.fultonsheen.models.SubCategoryContentModel;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class PlayerActivity extends FragmentActivity {
	/**
	 * Index into mSubCategorySongList, read but not chosen here: playSong wraps it to 0 once it
	 * reaches the list size, and auto-play adds 1 after each track.
	 */
	public static int SONG_NUMBER = -1;
	private MediaPlayer mMediaPlayer = null;
	/**
	 * Skip distances in milliseconds: next moves 15 s forward, back moves 5 s back.
	 */
	private int mForwardTime = 15000;
	private int mBackwardTime = 5000;
	private ImageView mPlayBtn = null;
	private ImageView mPauseBtn = null;

	private SeekBar mSeekbar;
	private static TextView mPlaySongPositionTV;
	private static TextView mPlaySongDurationTV;

	private TextView mSongNameTV = null;

	/**
	 * playSong shows a new dialog only while this is null; it is cleared when preparation finishes
	 * or in onDestroy.
	 */
	private static TransparentProgressDialogWithText mDialog = null;
	public static List<SubCategoryContentModel> mSubCategorySongList = new ArrayList<SubCategoryContentModel>();
	private ImageView mFavouriteIV = null;
	private ImageView mRemoveFavouriteIV = null;
	/**
	 * Set from the favourite map by updateUI for each new track and flipped by every press of the
	 * favourite button.
	 */
	boolean isFavorite = false;

	private Timer mTimer;

	/**
	 * Runs on the thread that built the activity, so the views can be touched here. Updates are
	 * skipped while position or duration is zero, which also avoids dividing by zero.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (mMediaPlayer != null) {
				if (mMediaPlayer.isPlaying()) {
					if (mMediaPlayer.getDuration() > 0
							&& mMediaPlayer.getCurrentPosition() > 0) {
						// Percentage of the track played, for example 30000 ms of 120000 ms gives
						// 25.
						int progress = mMediaPlayer.getCurrentPosition()
								* 100 / mMediaPlayer.getDuration();
						mPlaySongPositionTV.setText(getDuration(mMediaPlayer
								.getCurrentPosition()));
						mPlaySongDurationTV.setText(getDuration(mMediaPlayer
								.getDuration()));
						mSeekbar.setProgress(progress);
					}

				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_player);

		initView();
	}

	private void initView() {
		mPlaySongPositionTV = findViewById(R.id.player_song_current_duration_textview);
		mPlaySongDurationTV = findViewById(R.id.player_song_total_duration_textview);

		mPlayBtn = findViewById(R.id.play_imageview);
		mPauseBtn = findViewById(R.id.pause_imageview);

		mSongNameTV = findViewById(R.id.player_song_name_textview);

		mSeekbar = findViewById(R.id.player_song_progressbar);

		// The player must exist before playSong, which calls setAudioStreamType and reset on it.
		createMediaPlayerIfNeeded();
		playSong();
		mSeekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Seeks only when the thumb is released, so dragging does not issue a seek for
				// every step.
				seekTo(seekBar.getProgress());
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}
		});

		findViewById(R.id.player_back_imageview)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (mMediaPlayer != null) {
							if (mMediaPlayer.isPlaying()) {
								int totalDuration = mMediaPlayer.getDuration();
								// Steps back by mBackwardTime (5 s). The seek is skipped when the
								// result would be zero or less.
								int currentDuration = mMediaPlayer
										.getCurrentPosition()
										- mBackwardTime;
								if (totalDuration > 0
										&& (currentDuration > 0 && currentDuration <= totalDuration)) {
									// Progress comes from the target, not the player, so the bar
									// moves before the seek lands: 20000 ms minus 5000 ms of
									// 100000 ms gives 15.
									int progress = currentDuration * 100 / mMediaPlayer
											.getDuration();
									mPlaySongPositionTV
											.setText(getDuration(currentDuration));
									mPlaySongDurationTV
											.setText(getDuration(mMediaPlayer
													.getDuration()));
									mSeekbar.setProgress(progress);
									mMediaPlayer.seekTo(currentDuration);
								}
							}
						}
					}
				});

		findViewById(R.id.next_imageview)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (mMediaPlayer != null) {
							if (mMediaPlayer.isPlaying()) {
								int totalDuration = mMediaPlayer.getDuration();
								int currentDuration = mMediaPlayer
										.getCurrentPosition()
										+ mForwardTime;
								// A forward skip past the end does nothing, for example 50 s into
								// a 60 s track gives 65000, which exceeds 60000.
								if (totalDuration > 0
										&& (currentDuration > 0 && currentDuration <= totalDuration)) {
									int progress = currentDuration * 100 / mMediaPlayer
											.getDuration();
									mPlaySongPositionTV
											.setText(getDuration(currentDuration));
									mPlaySongDurationTV
											.setText(getDuration(mMediaPlayer
													.getDuration()));

									mSeekbar.setProgress(progress);
									mMediaPlayer.seekTo(currentDuration);
								}
							}
						}
					}
				});

		mFavouriteIV = findViewById(R.id.favourite_imageview);

		mFavouriteIV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The insert runs whichever way isFavorite stands; only the else branch deletes,
				// keyed by category title and song title.
				String SongTitle = mSubCategorySongList.get(SONG_NUMBER)
						.getSubCategoryTitle();
				String SongUrl = mSubCategorySongList.get(SONG_NUMBER)
						.getSubCategoryUrl();
				long flag = FultonSheenUtils.getDataBaseHelper()
						.insertFavouriteSong(CategoryFragment.getTitle(),
								SongTitle, SongUrl);

				if (!isFavorite) {
					FultonSheenUtils.showAlertDialog(PlayerActivity.this,
							getResources().getString(
									R.string.favorite_song_added_message),
							false);
					mFavouriteIV.setImageResource(R.drawable.fill_favorite);

					Log.e("BRX", "Added: " + flag);

				} else {
					int deletedRow = FultonSheenUtils.getDataBaseHelper()
							.deleteFavoriteSong(CategoryFragment.getTitle(),
									SongTitle);

					// The icon changes only when a row was removed, while isFavorite is flipped
					// below in every case.
					if (deletedRow > 0) {
						FultonSheenUtils.showAlertDialog(PlayerActivity.this,
								getResources().getString(
										R.string.remove_favorite_song_message),
								false);
						mFavouriteIV.setImageResource(R.drawable.favorite);
					}
					Log.e("BRX", "deletedRow: " + deletedRow);
				}
				isFavorite = !isFavorite;
			}
		});

		mPlayBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mMediaPlayer != null) {
					// start resumes from the paused position; the buttons swap so only the
					// relevant one shows.
					mMediaPlayer.start();
					mPauseBtn.setVisibility(View.VISIBLE);
					mPlayBtn.setVisibility(View.GONE);
				}
			}
		});

		mPauseBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (mMediaPlayer != null) {
					// Pause acts only while playing; otherwise the buttons stay as they are.
					if (mMediaPlayer.isPlaying()) {
						mMediaPlayer.pause();
						mPauseBtn.setVisibility(View.GONE);
						mPlayBtn.setVisibility(View.VISIBLE);
					}
				}

			}
		});

		findViewById(R.id.share_imageview)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The share text is a store page prefix plus this package name; any
						// exception while building or starting the share is swallowed, so the
						// click then does nothing.
						try {
							Intent shareIntent = new Intent(
									Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent
									.putExtra(
											Intent.EXTRA_SUBJECT,
											getString(R.string.app_name));

							shareIntent
									.putExtra(
											Intent.EXTRA_TEXT,
											"https://play.google.com/store/apps/details?id="
													+ getPackageName()
													+ "\n\n");
							startActivity(Intent.createChooser(shareIntent,
									"choose one"));
						} catch (Exception e) {
						}
					}
				});
	}

	private void createMediaPlayerIfNeeded() {
		FultonSheenUtils.v("createMediaPlayerIfNeeded Called.");
		// The player and timer are created together and only when no player exists. The partial
		// wake lock keeps the CPU running with the screen off during playback and needs the
		// WAKE_LOCK permission.
		if (mMediaPlayer == null) {

			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setWakeMode(getApplicationContext(),
					PowerManager.PARTIAL_WAKE_LOCK);
			mTimer = new Timer();
		}
	}

	private void playSong() {

		if (mDialog == null) {
			mDialog = new TransparentProgressDialogWithText(this,
					getString(R.string.preparing_song));
			mDialog.show();
		}

		// With an empty list nothing is prepared, and a dialog shown above stays up until
		// onDestroy dismisses it.
		if (mSubCategorySongList.size() > 0) {

			// Wraps after the last track: with three items, SONG_NUMBER 3 becomes 0.
			if (SONG_NUMBER >= mSubCategorySongList.size()) {
				SONG_NUMBER = 0;
			}
			String url = mSubCategorySongList.get(SONG_NUMBER)
					.getSubCategoryUrl();
			FultonSheenUtils.v("Url : " + url);
			String title = mSubCategorySongList.get(SONG_NUMBER)
					.getSubCategoryTitle();
			mSongNameTV.setText(title);

			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			// reset returns the player to the idle state so setDataSource can be called again when
			// tracks are chained.
			mMediaPlayer.reset();

			try {

				// The stored url is a relative path appended to a fixed host prefix.
				url = "https://media-host.example/audio/" + url;
				// Spaces in file names are not valid in a URI
				URI uri = new URI(url.replace(" ", "%20"));
				FultonSheenUtils.v("Song Url : " + uri.toString());
				mMediaPlayer.setDataSource(uri.toString());
				// prepareAsync returns at once; the listeners set just below are in place before
				// onPrepared runs, since the callback arrives later through this thread's looper.
				mMediaPlayer.prepareAsync();

				mMediaPlayer
						.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

							@Override
							public void onPrepared(MediaPlayer mp) {
								if (mDialog != null && mDialog.isShowing()) {
									mDialog.dismiss();
									mDialog = null;
								}
								mMediaPlayer.start();
								mPauseBtn.setVisibility(View.VISIBLE);
								mPlayBtn.setVisibility(View.GONE);

								// TimerTask runs on the timer's own thread, so MainTask only posts
								// to mHandler; updates begin now and repeat every 100 ms.
								mTimer.scheduleAtFixedRate(new MainTask(), 0,
										100);
								// Refreshes the favourite icon for the track that just started.
								updateUI();
							}
						});

				mMediaPlayer
						.setOnErrorListener(new MediaPlayer.OnErrorListener() {
							public boolean onError(MediaPlayer mp, int what,
									int extra) {
								// Returning false makes MediaPlayer go on to call the completion
								// listener after an error.
								return false;
							}
						});

				mMediaPlayer
						.setOnCompletionListener(new OnCompletionListener() {

							@Override
							public void onCompletion(MediaPlayer mp) {
								FultonSheenUtils.v("OnCompletion Song Called");
								String songTitle = mSubCategorySongList.get(
										SONG_NUMBER).getSubCategoryTitle();
								String categoryTitle = CategoryFragment
										.getTitle();

								String subCategoryTitle = SubCategoryFragment
										.getTitle();

								String subcategoryChild = SubCategoryChildFragment
										.getTitle();

								// Missing titles are stored as "NA" so insertPlayedSong never
								// receives null.
								if (categoryTitle == null) {
									categoryTitle = "NA";
								}
								if (subCategoryTitle == null) {
									subCategoryTitle = "NA";
								}
								if (subcategoryChild == null) {
									subcategoryChild = "NA";
								}
								FultonSheenUtils
										.getDataBaseHelper()
										.insertPlayedSong(categoryTitle,
												subCategoryTitle,
												subcategoryChild, songTitle);

								// The "AutoPlayNextTrack" setting decides whether to advance; past
								// the last item playSong wraps the index to 0.
								boolean isPlay = FultonSheenUtils
										.getSelectedItemStatus(
												"AutoPlayNextTrack",
												getApplicationContext());

								if (isPlay) {
									PlayerActivity.SONG_NUMBER += 1;
									playSong();
								} else {
									finish();
								}
							}
						});

			} catch (IOException e) {
				// Errors are logged and the dialog dismissed; playback does not start.
				e.printStackTrace();
				mDialog.dismiss();
			} catch (URISyntaxException e) {
				e.printStackTrace();
				mDialog.dismiss();
			}

		}
	}

	private void updateUI() {
		// Reset for each track; the icon is only changed when the map holds the current category,
		// otherwise it keeps its previous image.
		isFavorite = false;
		if (CategoryFragment.getTitle() != null) {
			String CategoryTitle = CategoryFragment.getTitle();
			String SongTitle = mSubCategorySongList.get(SONG_NUMBER)
					.getSubCategoryTitle();
			String SongUrl = mSubCategorySongList.get(SONG_NUMBER)
					.getSubCategoryUrl();

			Map<String, List<FavouriteModel>> favouriteMap = FultonSheenUtils
					.getFavouriteMap();
			if (favouriteMap != null && favouriteMap.size() > 0) {
				if (favouriteMap.containsKey(CategoryTitle)) {
					List<FavouriteModel> mFavouriteModelList = favouriteMap
							.get(CategoryTitle);
					if (mFavouriteModelList != null) {
						for (FavouriteModel model : mFavouriteModelList) {
							// A favourite matches when both title and url are equal, ignoring
							// case.
							if (model.getFavouriteTitle().equalsIgnoreCase(
									SongTitle)
									&& model.getFavouriteUrl()
											.equalsIgnoreCase(SongUrl)) {
								isFavorite = true;
								break;
							}
						}
					}

					if (isFavorite) {
						mFavouriteIV.setImageResource(R.drawable.fill_favorite);
					} else {
						mFavouriteIV.setImageResource(R.drawable.favorite);
					}
				}
			}
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		FultonSheenUtils.v("OnDestroy Called");
		// release frees the player's native resources; the null check in the handler and button
		// listeners then makes them do nothing.
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		// Cancelling the timer stops every scheduled MainTask from posting further updates.
		mTimer.cancel();
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}

	/**
	 * Maps a seek bar percentage back to milliseconds, for example 40 on a 200000 ms track seeks
	 * to 80000. Acts only while playing.
	 */
	private void seekTo(int progress) {
		if (mMediaPlayer != null) {
			if (mMediaPlayer.isPlaying()) {
				FultonSheenUtils.v("Progress : " + progress);
				int totalDuration = mMediaPlayer.getDuration();
				FultonSheenUtils.v("Current Duration : "
						+ mMediaPlayer.getCurrentPosition());
				FultonSheenUtils.v("Total Duration : " + totalDuration);
				int position = (totalDuration * progress) / 100;
				if (mMediaPlayer != null) {
					mMediaPlayer.seekTo(position);
					// seekTo is asynchronous, so the position read here may still be the one from
					// before the seek until the next timer tick.
					mPlaySongPositionTV.setText(getDuration(mMediaPlayer
							.getCurrentPosition()));
					mPlaySongDurationTV.setText(getDuration(mMediaPlayer
							.getDuration()));
					mSeekbar.setProgress(progress);
				}
			}
		}
	}

	/**
	 * Formats milliseconds as mm:ss, or h:mm:ss from one hour on; hours are not padded. For
	 * example 65000 gives "01:05" and 3725000 gives "1:02:05".
	 */
	private String getDuration(long timeInMillisecond) {

		String time = "00:00";

		long seconds = (timeInMillisecond / 1000) % 60;
		long minutes = ((timeInMillisecond / (1000 * 60)) % 60);
		long hours = (timeInMillisecond / (1000 * 60 * 60));

		String secondS = "";
		String minuteS = "";
		String hourS = "";

		if (seconds < 10) {
			secondS = "0" + seconds;
		} else {
			secondS = "" + seconds;
		}

		if (minutes < 10) {
			minuteS = "0" + minutes;
		} else {
			minuteS = "" + minutes;
		}

		hourS = "" + hours;

		if (hours > 0)
			time = hourS + ":" + minuteS + ":" + secondS;
		else
			time = minuteS + ":" + secondS;
		return time;
	}

	/**
	 * Runs on the Timer thread and only sends an empty message, leaving all view work to mHandler.
	 */
	private class MainTask extends TimerTask {

		@Override
		public void run() {
			mHandler.sendEmptyMessage(0);
		}
	}

}
