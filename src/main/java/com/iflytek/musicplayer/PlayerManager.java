/*
 * Holds an ordered list of players and forwards pause, resume, stop, seek, rate, state and timing
 * calls to the one setSource picked. In local mode the list gets four players ahead of
 * AudioPlayer, plus a stream player and a cache fallback kept apart; otherwise it holds only
 * AudioPlayer. setSource takes the first list player whose supportsType accepts the source's
 * PlayerType, tries the stream or cache player for a prefetch source nobody accepts, and releases
 * the previous player when a different one is chosen. A range stored by onEvent is replayed into
 * whichever player is chosen.
 */
package com.iflytek.musicplayer;

import android.content.Context;
import android.os.Handler;

import com.iflytek.musicplayer.MediaPlayerWrapper.PlaybackState;
import com.iflytek.musicplayer.MediaPlayerWrapper.PlayerListener;

import java.util.ArrayList;
import java.util.List;

public class PlayerManager extends BasePlayer {

	private MediaPlayerWrapper.PlayerListener listener;
	private Context context;
	private List<BasePlayer> players;
	/**
	 * Both are set only in local mode and kept outside players, so they are reached only through
	 * the prefetch fallback in setSource.
	 */
	private StreamPlayer streamPlayer = null;
	private CachePlayer fallbackPlayer;
	private BasePlayer currentPlayer = null;

	/**
	 * -1 means no range; a range is passed on only when start is at least 0 and end is positive.
	 */
	private int rangeStart = -1;
	private int rangeEnd = -1;

	public PlayerManager(boolean localMode) {
		players = new ArrayList<BasePlayer>();
		registerPlayers(players, localMode);
	}

	@Override
	public boolean supportsType(PlayerType type) {
		// Checks only the list, not the stream or cache fallback players.
		for (int i = 0; i < players.size(); i++) {
			BasePlayer player = players.get(i);
			if (player.supportsType(type)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean isStreaming() {
		if (currentPlayer != null)
			return currentPlayer.isStreaming();
		return false;
	}

	/**
	 * AudioPlayer is added last in both modes, so it serves only types none of the earlier players
	 * accept.
	 */
	protected void registerPlayers(List<BasePlayer> players, boolean local) {
		if (local == true) {
			streamPlayer = new StreamPlayer(new Handler());
			players.add(new NetTtsPlayer());
			players.add(new LocalTtsPlayer());
			players.add(new TtsPlayer());
			players.add(new PcmPlayer());
			fallbackPlayer = new CachePlayer();
		}
		players.add(new AudioPlayer());
	}

	/**
	 * Must run before setSource; selectPlayer hands this stored context to each chosen player's
	 * init.
	 */
	@Override
	public void init(Context context) {
		this.context = context;
	}

	/**
	 * Releases only the current player; the others in the list are left as they are.
	 */
	@Override
	public void release() {
		try {
			if (currentPlayer != null) {
				currentPlayer.release();
				currentPlayer = null;
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public int setSource(MediaSource source) {
		if (source == null) {
			return -1;
		}

		BasePlayer oldPlayer;
		try {
			oldPlayer = currentPlayer;
			currentPlayer = null;

			// Select in priority
			currentPlayer = selectPlayer(source.getMediaType());
			// The stream player is tried before the cache player.
			if (currentPlayer == null && streamPlayer != null) {
				// Use stream as fallback
				if (source.isPrefetch()) {
					if (streamPlayer.supportsType(source.getMediaType())) {
						streamPlayer.init(context);
						streamPlayer.setListener(listener);
						if (rangeStart >= 0 && rangeEnd > 0) {
							streamPlayer.onEvent(rangeStart, rangeEnd);
						}
						currentPlayer = streamPlayer;
					} else if (fallbackPlayer.supportsType(source.getMediaType())) {
						fallbackPlayer.init(context);
						fallbackPlayer.setListener(listener);
						if (rangeStart >= 0 && rangeEnd > 0) {
							fallbackPlayer.onEvent(rangeStart, rangeEnd);
						}
						currentPlayer = fallbackPlayer;
					}
				}

			}

			if (currentPlayer == null) {
				currentPlayer = selectPlayer(source.getMediaType());
			}

			// A reused player is not released, because setSource reconfigures the same instance.
			if (oldPlayer != null && currentPlayer != oldPlayer) {
				oldPlayer.release();
			}
			// Any exception while choosing or opening comes back as -1, as does a type no player
			// accepts.
			if (currentPlayer != null)
				return currentPlayer.setSource(source);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	@Override
	public boolean pause() {
		try {
			if (currentPlayer != null) {
				return currentPlayer.pause();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public boolean resume() {
		try {
			if (currentPlayer != null) {
				return currentPlayer.resume();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public int stop() {

		try {
			if (currentPlayer != null) {
				currentPlayer.stop();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	@Override
	public PlaybackState getState() {
		try {
			if (currentPlayer != null)
				return currentPlayer.getState();
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return PlaybackState.UNINIT;
	}

	@Override
	public void setListener(PlayerListener listener) {
		this.listener = listener;
		try {
			if (currentPlayer != null) {
				currentPlayer.setListener(listener);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private BasePlayer selectPlayer(PlayerType mediaType) {
		BasePlayer player;
		int totalPlayers = players.size();
		for (int i = 0; i < totalPlayers; i++) {
			player = players.get(i);
			if (player.supportsType(mediaType)) {
				// Every selection re-runs init and setListener, so a reused player is
				// reinitialized for each source; TtsPlayer, for one, replaces its speech engine on
				// init.
				player.init(context);
				player.setListener(listener);
				if (rangeStart >= 0 && rangeEnd > 0) {
					player.onEvent(rangeStart, rangeEnd);
				}

				return player;
			}
		}
		return null;
	}

	@Override
	public int getDuration() {
		try {
			if (currentPlayer != null) {
				return currentPlayer.getDuration();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	@Override
	public int getPosition() {
		try {
			if (currentPlayer != null)
				return currentPlayer.getPosition();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	@Override
	public int seek(int ms) {
		// Returns 0 whatever the player's own result, and does nothing when no player is current.
		if (currentPlayer != null) {
			currentPlayer.seek(ms);
		}
		return 0;
	}

	@Override
	public int setRate(int rate) {
		if (currentPlayer != null) {
			currentPlayer.setRate(rate);
		}
		return 0;
	}

	/**
	 * Only stored for the next setSource; the current player does not receive it.
	 */
	@Override
	public void onEvent(int start, int end) {
		this.rangeStart = start;
		this.rangeEnd = end;
	}
}
