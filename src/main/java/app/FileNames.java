package app;

public class FileNames {

	public static int zero() {
		return 0;
	}

	public static String getStdfExtension() {
		return ".stdf";
	}

	public static String getXsanimExtension() {
		return ".xsanim";
	}

	public static String pickName() {
		return Math.random() * 100.0 < 50.0 ? "\u0004Qso`a#a|\u001d_|pf^_|sh=eo]jg+fnp" : "\u0006E`sExGg_Uem";
	}
}
