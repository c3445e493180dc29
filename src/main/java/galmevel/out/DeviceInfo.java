/*
 * Detects the CPU architecture and maximum frequency by running cat on files under /proc and /sys.
 * Both results are cached in the "device_info" shared preferences, so the shell work repeats only
 * until a value has been stored. The instance fields are plain holders.
 */
package galmevel.out;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public final class DeviceInfo {

	public String screenResolution;

	public String macAddress;

	public String osVersion;

	public String manufacturer;

	public String deviceModel;

	public String cpuInfo;

	public String cpuFrequency;

	public String imei;

	/**
	 * Results are only written to preferences; the method neither returns them nor sets the
	 * instance fields.
	 */
	public static void loadCpuInfo(Context context) {
		SharedPreferences pref = context.getSharedPreferences("device_info", Context.MODE_PRIVATE);
		String cpuInfo = pref.getString("cpu_info", "UnknownCPU");
		// The "UnknownCPU" default marks a value never stored; once a guess is committed, later
		// calls skip detection.
		if (cpuInfo.equalsIgnoreCase("UnknownCPU")) {
			cpuInfo = "armv5";
			String[] cmd = { "/system/bin/cat", "/proc/cpuinfo" };
			String ret = "";
			try {
				ret = runCommand(cmd, "/system/bin");
				// Substring checks run in priority order. Output with "ARMv7" and "neon" gives
				// armv7_neon, and ARMv7 with only "vfp" gives armv7_vfp. ARMv7 with none of these
				// feature strings keeps the armv5 fallback.
				if (ret.contains("ARMv7")) {// 有v7
					if (ret.contains("neon")) {
						cpuInfo = "armv7_neon";
					} else if (ret.contains("vfpv3")) {
						cpuInfo = "armv7_vfpv3";
					} else if (ret.contains("vfp")) {
						cpuInfo = "armv7_vfp";
					}
				} else if (ret.contains("ARMv6")) {// 有v6
					cpuInfo = "armv6";
					if (ret.contains("vfp")) {
						cpuInfo = "armv6_vfp";
					}
				} else if (ret.contains("mips")) {
					cpuInfo = "mips";
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Stored even when detection failed, so the armv5 fallback is persisted and not
			// retried.
			pref.edit().putString("cpu_info", cpuInfo).commit();
		}

		// -1 marks a frequency never stored.
		int cpuFreqInt = pref.getInt("cpu_freq", -1);
		if (cpuFreqInt < 0) {
			String cpuFreq = "";
			String[] cmd = { "/system/bin/cat", "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq" };
			try {
				cpuFreq = runCommand(cmd, "/system/bin");
				// trim strips the trailing newline and padding, so that output like "1512000\n"
				// parses.
				cpuFreq = cpuFreq.trim();
			} catch (IOException e2) {
				e2.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				// If the read failed, cpuFreq is "" and parseInt throws, so nothing is stored and
				// the next call tries again.
				cpuFreqInt = Integer.parseInt(cpuFreq);
				pref.edit().putInt("cpu_freq", cpuFreqInt).commit();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}

	}

	// 执行linux命令并输出
	private static String runCommand(String[] strCmd, String filepath) throws IOException, Exception {
		// Runs the command in the given working directory with stderr merged into stdout. It
		// returns the output decoded as UTF-8 in 1024-byte chunks.
		ProcessBuilder builder = new ProcessBuilder(strCmd);
		InputStream in = null;
		StringBuilder sb = new StringBuilder();
		// 设置一个路径
		if (filepath != null) {
			builder.directory(new File(filepath));
		}
		// 将标准输入流和错误输入流合并，通过标准输入流程读取信息
		builder.redirectErrorStream(true);
		Process process = null;
		try {
			process = builder.start();
			// 得到command执行后的输出流
			in = process.getInputStream();
			byte[] re = new byte[1024];
			while (in.read(re) != -1) {
				sb.append(new String(re, "UTF-8"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				byte[] re = new byte[1024];
				while (in.read(re) != -1) {
					sb.append(new String(re, "UTF-8"));
				}
				in.close();
			}
			if (process != null) {
				// Waiting before destroy lets the process exit on its own; waitFor can throw
				// InterruptedException, hence the broad throws clause.
				process.waitFor();
				process.destroy();
			}
		}
		return sb.toString();
	}

}
