/*
 * Collects hardware and OS facts about the device once, into a lazily created singleton, and turns
 * them into an underscore-separated summary string and its Base64 form. The private constructor
 * fills the fields in a fixed order: build values with placeholder defaults, IMEI and IMSI, CPU
 * and GPU strings, screen density, then RAM, internal storage and SD card sizes. Only after all of
 * those are set does it build the summary from them and encode it. CPU and RAM readings are cached
 * in shared preferences under the dev_* keys and the GPU value is read from there, so later runs
 * can skip parsing /proc.
 */
package com.baidu.tvgame.device;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.baidu.android.common.util.DeviceId;
import com.baidu.tvgame.TVGameApplication;
import com.baidu.tvgame.debug.Logger;
import com.baidu.util.Base64Encoder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

public final class DeviceInfo {

	private static final String DEVICE_INFO_TAG = "DeviceInfo";

	private static final String DEVICE_INFO_CPU = "dev_cpu_info";
	private static final String DEVICE_INFO_RAM = "dev_ram_info";
	private static final String DEVICE_INFO_GPU = "dev_gpu_info";

	private Context context;

	/** 型号 */
	private String model;
	/** 制造商 */
	private String manufacturer;
	/** IMEI */
	private String imei;
	/** IMSI */
	private String imsi;
	/** 操作系统版本 */
	private String osVersion;
	/** CPU信息 */
	private String cpuInfo;
	/** 显卡型号 */
	private String gpuModel;
	/** 内存空间大小(KB) */
	private String memorySpaceSize;
	/** 存储空间大小(MB) */
	private String romSpaceSize;
	/** SD卡空间大小(MB) */
	private String sdCardSpaceSize;
	/** 分辨率(每英寸像素数:DPI) */
	private int dpi;
	/** 设备信息 */
	private String deviceInfo;
	/** 将设备信息经过base64编码 */
	private String encryptedDeviceInfo;

	/** 私有构造方法 */
	private DeviceInfo(Context context) {
		// Keeps the application context rather than the one passed in, so the singleton does not
		// hold a shorter-lived context; getImsi reads this field, so it must be assigned before
		// that call.
		this.context = context.getApplicationContext();
		this.model = android.os.Build.MODEL;
		if (TextUtils.isEmpty(this.model)) {
			this.model = "NUL";
		} else {
			this.model = this.model.replace("_", "-");
		}

		this.manufacturer = android.os.Build.MANUFACTURER;
		if (TextUtils.isEmpty(this.manufacturer)) {
			this.manufacturer = "NUL";
		} else {
			// Underscores become hyphens in manufacturer and OS version because getDeviceInfo uses
			// underscore as its field separator, so these values add no extra separators.
			this.manufacturer = this.manufacturer.replace("_", "-");
		}

		// An empty IMEI is stored as "0"; getImsi needs no such check because it already returns
		// "" instead of null.
		this.imei = DeviceId.getIMEI(context);
		if (TextUtils.isEmpty(this.imei)) {
			this.imei = "0";
		}

		this.imsi = getImsi();

		this.osVersion = android.os.Build.VERSION.RELEASE;
		if (TextUtils.isEmpty(this.osVersion)) {
			this.osVersion = "0.0";
		} else {
			this.osVersion = this.osVersion.replace("_", "-");
		}

		this.cpuInfo = getCpuInfo();
		if (TextUtils.isEmpty(this.cpuInfo)) {
			this.cpuInfo = "NUL";
		}

		this.gpuModel = getGpuModel();
		if (TextUtils.isEmpty(this.gpuModel)) {
			this.gpuModel = "NUL";
		}

		// Screen density in dots per inch, for example 320 on an xhdpi screen.
		this.dpi = TVGameApplication.getApplication().getResources().getDisplayMetrics().densityDpi;

		// RAM is read in kB, so one division by 1024 gives MB: a MemTotal of 2048000 kB becomes
		// "2000". ROM and SD sizes come in bytes and are divided twice, so 8589934592 bytes
		// becomes "8192"; integer division drops any remainder.
		this.memorySpaceSize = "" + (getRamSize() / 1024);
		this.romSpaceSize = "" + (getRomSize() / 1024 / 1024);
		this.sdCardSpaceSize = "" + (getSdCardSize() / 1024 / 1024);
		// Must come after every assignment above, since getDeviceInfo reads those fields; the
		// Base64 copy is then built from this string's bytes in the platform default charset.
		this.deviceInfo = getDeviceInfo();
		this.encryptedDeviceInfo = new String(Base64Encoder.B64Encode(this.deviceInfo.getBytes()));
	}

	/* 单例实例对象 */
	private static DeviceInfo instance = null;

	/** 获取DeviceInfo的单例对象 */
	public static DeviceInfo getInstance() {
		// The unlocked test skips synchronization once the instance exists, and the second test
		// inside the lock stops two racing first callers from both constructing one; all values
		// are fixed at construction.
		if (instance == null) {
			synchronized (DeviceInfo.class) {
				if (instance == null) {
					instance = new DeviceInfo(
							TVGameApplication.getApplication());
				}
			}
		}
		return instance;
	}

	/**
	 * 获取加密的设备信息
	 * 
	 * @return 加密的设备信息
	 */
	public String getEncryptedDeviceInfo() {
		return this.encryptedDeviceInfo;
	}

	/**
	 * 获取设备信息（这是内部方法，外部需调用getEncryptedDeviceInfo()）
	 * 
	 * @return 设备信息
	 */
	public String getDeviceInfo() {
		// Fields are joined in a fixed order, e.g. dpi 320, CPU "P#H", no GPU value, 2000 MB RAM,
		// 8192 MB ROM, no SD card, OS 4.4.2, SDK 19, maker "M" gives
		// 320_P#H_NUL_2000_8192_0_4.4.2_19_M.
		StringBuilder sb = new StringBuilder();
		sb.append(String.valueOf(dpi)).append("_")
				.append(cpuInfo).append("_").append(gpuModel)
				.append("_").append(memorySpaceSize)
				.append("_").append(romSpaceSize)
				.append("_").append(sdCardSpaceSize)
				.append("_").append(osVersion)
				.append("_").append(Build.VERSION.SDK_INT)
				.append("_").append(manufacturer);

		return sb.toString();
	}

	/* 获取手机IMSI号码 */
	public String getImsi() {
		String value = null;
		try {
			TelephonyManager manager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// Any exception from the telephony lookup, and a null or empty result, both end up as
			// the empty string.
			value = manager.getSubscriberId();
		} catch (Exception e) {
			value = "";
		}
		if (TextUtils.isEmpty(value)) {
			value = "";
		}
		return value;
	}

	/**
	 * 本地机器的CPU信息
	 * 
	 * @return model / hardware or null
	 */
	public String getCpuInfo() {
		// A non-empty cached value is returned at once, so /proc/cpuinfo is read only until one
		// result has been stored.
		String cpuInfo = PreferenceUtils.getValue(
				TVGameApplication.getApplication(), DEVICE_INFO_CPU, null);
		if (!TextUtils.isEmpty(cpuInfo)) {
			return cpuInfo;
		}

		String processor = null;
		String hardware = null;
		BufferedReader cpuInfoReader = null;
		try {
			cpuInfoReader = new BufferedReader(new InputStreamReader(
					new FileInputStream("/proc/cpuinfo")));
			String line = cpuInfoReader.readLine();
			while (line != null) {
				String[] splitted = null;
				// Only lines starting with capital-P "Processor" match, so lowercase per-core
				// "processor" lines are skipped; a later match overwrites an earlier one.
				if (line.startsWith("Processor")) {
					// split(":") keeps only the text between the first and second colon, so
					// "Processor\t: ARMv7 rev 4" yields "ARMv7 rev 4" after trim.
					splitted = line.split(":");
					if (splitted != null && splitted.length >= 2) {
						processor = TextUtils.isEmpty(splitted[1]) ? ""
								: splitted[1].trim();
					}
					line = cpuInfoReader.readLine();
				} else if (line.startsWith("Hardware")) {
					splitted = line.split(":");
					if (splitted != null && splitted.length >= 2) {
						hardware = TextUtils.isEmpty(splitted[1]) ? "" : splitted[1]
								.trim();
					}
					// Reading stops at the first Hardware line, so Processor lines after it are
					// never seen.
					break;
				} else {
					line = cpuInfoReader.readLine();
				}
			}

			// When neither value was found the method returns null and caches nothing, so the file
			// is parsed again next time; otherwise the "processor#hardware" string is saved under
			// dev_cpu_info.
			if (TextUtils.isEmpty(processor) && TextUtils.isEmpty(hardware)) {
				cpuInfo = null;
			} else {
				cpuInfo = processor + "#" + hardware;
				PreferenceUtils.putValue(TVGameApplication.getApplication(),
						DEVICE_INFO_CPU, cpuInfo);
				Logger.debug("DevInfo", "CPU Info: " + cpuInfo);
			}
		} catch (FileNotFoundException e) {
			Logger.warn(DEVICE_INFO_TAG, "CPU info not found!", e);
		} catch (IOException e) {
			Logger.warn(DEVICE_INFO_TAG, "CPU info not found!", e);
		} finally {
			if (cpuInfoReader != null) {
				try {
					cpuInfoReader.close();
				} catch (IOException e) {
					Logger.warn(DEVICE_INFO_TAG, "Closing IOEXception", e);
				}
			}
		}

		return cpuInfo;
	}

	/**
	 * 获取运行内存总大小
	 * 
	 * @return 运行内存总大小(KB)
	 */
	public long getRamSize() {
		// A cached size above zero short-circuits the read; the default 0 means nothing has been
		// stored yet.
		long ramSize = PreferenceUtils.getValue(
				TVGameApplication.getApplication(), DEVICE_INFO_RAM,
				Long.valueOf(0)).longValue();
		if (ramSize > 0) {
			return ramSize;
		}

		String totalRam = null;
		BufferedReader bufferReader = null;
		try {
			bufferReader = new BufferedReader(new InputStreamReader(
					new FileInputStream("/proc/meminfo")));
			String line = bufferReader.readLine();
			while (line != null) {
				if (line.startsWith("MemTotal")) {
					String[] splitted = line.split(":");
					if (splitted != null && splitted.length >= 2) {
						// A line such as "MemTotal:  2048000 kB" yields "2048000".
						totalRam = TextUtils.isEmpty(splitted[1]) ? "" : splitted[1].replace(
								"kB", "").trim();
					}
					break;
				} else {
					line = bufferReader.readLine();
				}
			}

			// If no MemTotal line was found, totalRam is null and Long.valueOf throws
			// NumberFormatException, which the general handler catches, so the method returns 0
			// and caches nothing.
			ramSize = Long.valueOf(totalRam);
			PreferenceUtils.putValue(TVGameApplication.getApplication(),
					DEVICE_INFO_RAM, ramSize);
			Logger.debug(DEVICE_INFO_TAG, "Total Memory Size(KB): "
					+ totalRam);
		} catch (FileNotFoundException e) {
			Logger.warn(DEVICE_INFO_TAG, "Memory info not found!", e);
		} catch (IOException e) {
			Logger.warn(DEVICE_INFO_TAG, "Memory info not found!", e);
		} catch (Exception e) {
			Logger.warn(DEVICE_INFO_TAG, "Memory info not found!", e);
		} finally {
			if (bufferReader != null) {
				try {
					bufferReader.close();
				} catch (IOException e) {
					Logger.warn(DEVICE_INFO_TAG, "Closing IOException", e);
				}
			}
		}
		return ramSize;
	}

	/**
	 * 机器的Rom大小 
	 * return ROM总大小(B)
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	public long getRomSize() {
		long totalSize;
		File f = Environment.getDataDirectory();
		StatFs statFs = new StatFs(f.getPath());
		// API 18 and later give the total directly; older releases multiply block size by block
		// count in long variables so the product cannot overflow int, e.g. 4096 * 2097152 =
		// 8589934592 bytes.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			totalSize = statFs.getTotalBytes();
		} else {
			long blockSize = statFs.getBlockSize(); // 数据块大小
			long totalBlocks = statFs.getBlockCount(); // 文件系统中数据块总数

			totalSize = blockSize * totalBlocks;
		}
		return totalSize;
	}

	/**
	 * 获取SD卡空间大小
	 * return SDCard空间大小(B)
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	public long getSdCardSize() {
		// Only mounted external storage is measured; otherwise a warning is logged and 0 is
		// returned, which the constructor turns into "0" MB.
		long totalSize;
		// 获取SD卡状态
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			File f = Environment.getExternalStorageDirectory();

			StatFs statFs = new StatFs(f.getPath());
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				totalSize = statFs.getTotalBytes();
			} else {
				long blockSize = statFs.getBlockSize(); // 数据块大小
				long totalBlocks = statFs.getBlockCount(); // 文件系统中数据块总数

				totalSize = blockSize * totalBlocks;
			}
			return totalSize;
		} else {
			Logger.warn(DEVICE_INFO_TAG, "SDCard not mount!");
		}

		return 0;
	}

	public String getGpuModel() {
		// Nothing here measures the GPU; it returns whatever is stored under dev_gpu_info, or
		// "NUL" when nothing is.
		return PreferenceUtils.getValue(
				TVGameApplication.getApplication(), DEVICE_INFO_GPU,
				"NUL");
	}

	@Override
	public String toString() {
		// Unlike getDeviceInfo, this lists every field, including model, IMEI and IMSI.
		return "DeviceInfo[mModel=" + model + ", mManufacturer="
				+ manufacturer + ", mIMEI=" + imei + ", mIMSI=" + imsi
				+ ", mOSVersion=" + osVersion + ", mCPUInfo=" + cpuInfo
				+ ", mGPUModel=" + gpuModel + ", mMemorySpaceSize="
				+ memorySpaceSize + ", mROMSpaceSize=" + romSpaceSize
				+ ", mSDCardSpaceSize=" + sdCardSpaceSize + ", mDPI=" + dpi
				+ ", mDeviceInfo=" + deviceInfo + ", mEncryptedDeviceInfo="
				+ encryptedDeviceInfo + "]";
	}

}
