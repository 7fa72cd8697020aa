/*
 * Loads a native library and, when the class is first used, copies the values it returns into
 * public static strings: one token, seven iv strings, seven ky strings and two hiAuth strings. The
 * static initializer tries several locations for the library in turn and then calls the native
 * methods, and the fallback locations are read from the context returned by
 * RadioApplication.getInstance(). Fields not yet assigned when a caught error occurs stay null.
 * convertByteData is a separate helper that rewrites bytes in place.
 */
package tw.com.privaza.twradio.controller;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.io.File;

import tw.com.privaza.twradio.RadioApplication;

public class EncryToken {
	public static String token = null;
	public static String iv1 = null;
	public static String iv2 = null;
	public static String iv3 = null;
	public static String iv4 = null;
	public static String iv5 = null;
	public static String iv6 = null;
	public static String iv7 = null;
	public static String ky1 = null;
	public static String ky2 = null;
	public static String ky3 = null;
	public static String ky4 = null;
	public static String ky5 = null;
	public static String ky6 = null;
	public static String ky7 = null;
	public static String hiAuth1 = null;
	public static String hiAuth2 = null;
	private static String browserDataPath = null;

	private static String getDataDir(Context context) {
		// 取得目前ApplicationInfo
		ApplicationInfo applicationInfo = context.getApplicationInfo();
		// 記錄備用的函式庫路徑
		browserDataPath = "/data/data/" + applicationInfo.packageName + "/app_libs/";
		// Besides returning the app data directory with one trailing slash, this records the
		// app_libs path under /data/data in browserDataPath, the last library fallback; if dataDir
		// is null, a /data/data path built from the package name is returned instead.
		String dataPath = applicationInfo.dataDir;
		if (null != dataPath) {
			return fixLastSlash(dataPath);
		}
		return "/data/data/" + applicationInfo.packageName + "/";
	}

	/**
	 * 確保路徑結尾只有一個斜線
	 *
	 * @param str 路徑字串
	 * @return 固定後路徑字串
	 */
	private static String fixLastSlash(String str) {
		// A null path becomes "/". Otherwise the trimmed text gets a slash, and the last character
		// is dropped again if it already ended in one: "/data/app/" becomes "/data/app//" and then
		// "/data/app/", while "/data/app" becomes "/data/app/".
		String string = (null == str) ? "/" : str.trim() + "/";
		if (string.length() > 2 && string.charAt(string.length() - 2) == '/') {
			return string.substring(0, string.length() - 1);
		}
		return string;
	}

	static {
		// The library is tried by name first, then in nativeLibraryDir, in a lib folder under the
		// data directory, in the private libs directory, and finally at browserDataPath. Each step
		// runs only if the one before threw UnsatisfiedLinkError or SecurityException, and a
		// failure of the last step propagates out of the initializer as an initialization error.
		String path = "";
		Context context = RadioApplication.getInstance();
		try {
			System.loadLibrary("datas_lib");
		} catch (UnsatisfiedLinkError | SecurityException ex) {
			ex.printStackTrace();
			try {
				ApplicationInfo applicationInfo = context.getApplicationInfo();
				path = applicationInfo.nativeLibraryDir + "/";
				System.load(new File(path + "libdatas_lib.so").getAbsolutePath());
			} catch (UnsatisfiedLinkError | SecurityException ex2) {
				ex2.printStackTrace();
				try {
					path = getDataDir(context) + "lib/";
					System.load(new File(path + "libdatas_lib.so").getAbsolutePath());
				} catch (UnsatisfiedLinkError | SecurityException ex3) {
					ex2.printStackTrace();
					try {
						path = context.getDir("libs", Context.MODE_PRIVATE).getPath();
						System.load(new File(path + "/libdatas_lib.so").getAbsolutePath());
					} catch (UnsatisfiedLinkError | SecurityException ex4) {
						ex2.printStackTrace();
						path = browserDataPath;
						System.load(new File(path + "libdatas_lib.so").getAbsolutePath());
					}
				}
			}
		}

		// The native byte arrays become Strings through the platform default charset, and only the
		// two named error types are caught.
		try {
			token = new String(getToken(RadioApplication.getInstance()));
			iv1 = new String(getIV(1));
			iv2 = new String(getIV(2));
			iv3 = new String(getIV(3));
			iv4 = new String(getIV(4));
			iv5 = new String(getIV(5));
			iv6 = new String(getIV(6));
			iv7 = new String(getIV(7));
			ky1 = new String(getKey(1));
			ky2 = new String(getKey(2));
			ky3 = new String(getKey(3));
			ky4 = new String(getKey(4));
			ky5 = new String(getKey(5));
			ky6 = new String(getKey(6));
			ky7 = new String(getKey(7));
			hiAuth1 = new String(getHiKey(1));
			hiAuth2 = new String(getHiKey(2));
		} catch (UnsatisfiedLinkError | SecurityException ex5) {
			ex5.printStackTrace();
		}
	}

	public static native byte[] getToken(Object context);

	public static native byte[] getIV(int index);

	public static native byte[] getKey(int index);

	public static native byte[] getHiKey(int index);

	/**
	 * Replaces each '~' byte with 'U' in the given array itself and returns that same array.
	 */
	public static byte[] convertByteData(byte[] dArray) {
		for (int i = 0; i < dArray.length; i++) {
			if (dArray[i] == '~') {
				dArray[i] = 'U';
			}
		}
		return dArray;
	}

}
