package com.galnetia.wifiled.task;

import com.galnetia.common.utils.FileUtils;
import com.galnetia.common.utils.IOUtils;
import com.galnetia.common.utils.LogUtils;
import com.galnetia.common.utils.StringUtils;
import com.galnetia.wifiled.manager.GalnetiaBuildConfig;
import com.galnetia.wifiled.ui.activity.FirmwareUpgradeActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The newest firmware from the update server (GalnetiaBuildConfig.FIRMWARE_SERVER_URL): its version
 * number and introduction, known once fetched, and its image, downloaded into
 * FirmwareUpgradeActivity.FIRMWAREFILEPATH by executeShortTask().
 */
public class DownloadFirmwareTask extends BaseTask<DownloadFirmwareTask.DownloadFirmwareListener> {

	/** Paths under the server's address: the version number (text), its introduction (text), the image (bytes). */
	public static final String PATH_VERSION = "version";
	public static final String PATH_INTRODUCTION = "introduction";
	public static final String PATH_IMAGE = "image";

	private static final int TIMEOUT = 10 * 1000;

	private static DownloadFirmwareTask mInstance;

	private volatile String mNewVersion;
	private volatile String mIntroduction;

	public static synchronized DownloadFirmwareTask getInstance() {
		if (mInstance == null) {
			mInstance = new DownloadFirmwareTask();
		}
		return mInstance;
	}

	private DownloadFirmwareTask() {
	}

	/**
	 * Null until fetched.
	 */
	public String getFirmwareNewVersion() {
		return mNewVersion;
	}

	public String getFirmwareNewVersionIntroduction() {
		return mIntroduction;
	}

	public void setFirmwareListener(DownloadFirmwareListener listener) {
		setListener(listener);
	}

	/**
	 * Fetches the newest version's number and introduction; blocks. False when either fails or the
	 * number is empty.
	 */
	boolean loadNewVersion() {
		try {
			String version = readText(PATH_VERSION);
			String introduction = readText(PATH_INTRODUCTION);
			if (StringUtils.isEmpty(version)) {
				return false;
			}
			mIntroduction = introduction;
			mNewVersion = version;
			return true;
		} catch (IOException e) {
			LogUtils.e(e);
			return false;
		}
	}

	/**
	 * The version is fetched again with the image, so that it names the image downloaded.
	 */
	@Override
	protected void doInBackground() {
		boolean succeed = loadNewVersion();
		if (succeed) {
			try {
				succeed = FileUtils.writeFile(open(PATH_IMAGE), FirmwareUpgradeActivity.FIRMWAREFILEPATH, true);
			} catch (IOException e) {
				LogUtils.e(e);
				succeed = false;
			}
		}
		final boolean result = succeed;
		deliver(new Callback<DownloadFirmwareListener>() {
			@Override
			public void call(DownloadFirmwareListener listener) {
				listener.DownloadFirmwareFinish(result);
			}
		});
	}

	private static InputStream open(String path) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(GalnetiaBuildConfig.FIRMWARE_SERVER_URL + path).openConnection();
		connection.setConnectTimeout(TIMEOUT);
		connection.setReadTimeout(TIMEOUT);
		int code = connection.getResponseCode();
		if (code != HttpURLConnection.HTTP_OK) {
			connection.disconnect();
			throw new IOException("HTTP " + code + " for " + path);
		}
		return connection.getInputStream();
	}

	/**
	 * UTF-8 text, surrounding whitespace trimmed.
	 */
	private static String readText(String path) throws IOException {
		InputStream in = open(path);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			return new String(out.toByteArray(), "UTF-8").trim();
		} finally {
			IOUtils.close(in);
		}
	}

	public interface DownloadFirmwareListener {
		void DownloadFirmwareFinish(boolean ret);
	}
}
