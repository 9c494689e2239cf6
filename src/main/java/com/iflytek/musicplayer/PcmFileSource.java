/*
 * Supplies raw PCM bytes from a file through a RandomAccessFile, along with a StreamInfo whose
 * sample rate, channels and bits per sample the caller sets. openPath closes any open file and
 * opens the new path at once; read goes through openFile, which opens only when nothing is open
 * yet. getPosition returns the file length in bytes taken at open time, which PcmPlayer turns into
 * a duration, and -1 after close.
 */
package com.iflytek.musicplayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class PcmFileSource extends StreamSource {

	private StreamInfo format;
	private RandomAccessFile file;
	private boolean opened;
	private int size;
	private boolean loaded;
	private String filePath;
	private String sourceKey = null;

	public PcmFileSource() {
		opened = false;
		format = new StreamInfo();
		this.size = 0;
		this.filePath = null;
	}

	synchronized private void openFile() throws FileNotFoundException {
		// opened is set before the file is opened, so a FileNotFoundException is not retried until
		// close clears the flag.
		if (opened == false) {
			opened = true;
			if (filePath != null) {
				File fp = new File(filePath);
				size = (int) fp.length();
				file = new RandomAccessFile(fp, "r");
			}
		}
	}

	public void setSourceKey(String key) {
		this.sourceKey = key;
	}

	public String getSourceKey() {
		return sourceKey;
	}

	@Override
	public PlayerType getMediaType() {
		return PlayerType.TypePCM;
	}

	public void setSampleRate(int sampleRate) {
		this.format.sampleRate = sampleRate;
	}

	public void setChannels(int channels) {
		this.format.channels = channels;
	}

	public void setBitsPerSample(int bitsPerSample) {
		this.format.bitsPerSample = bitsPerSample;
	}

	@Override
	public StreamInfo getInfo() {
		return format;
	}

	public void openPath(String audioPath) {
		try {
			close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// loaded is never cleared, so isStreaming stays true after the first openPath.
		this.loaded = true;
		try {
			this.filePath = audioPath;
			this.opened = true;
			File fp = new File(audioPath);
			size = (int) fp.length();
			file = new RandomAccessFile(fp, "r");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void close() throws IOException {
		synchronized (this) {
			opened = false;
			if (file != null) {
				file.close();
			}
		}
		// After close, getPosition returns -1 until another open sets the length again.
		size = -1;
	}

	@Override
	public String getName() {
		return null;
	}

	@Override
	public int read(byte[] buffer) throws IOException {
		int ret = -1;
		try {
			openFile();
			ret = file.read(buffer);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return ret;
	}

	@Override
	public void seek(long offset) {
		try {
			file.seek(offset);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean isStreaming() {
		return loaded;
	}

	@Override
	public SourceType getType() {

		return SourceType.Type_PCM;
	}

	@Override
	protected boolean sourceMatches(MediaSource other) {
		PcmFileSource source = (PcmFileSource) other;

		// Only a non-null key equal to the other source's key matches; two sources without keys
		// never match.
		if (sourceKey != null && sourceKey.equals(source.getSourceKey()))
			return true;
		return false;
	}

	@Override
	public int getPosition() {
		return size;
	}
}
