/**
 * Static resource name tables: three archive paths, each with a size entry, and twelve file names,
 * one of them null.
 */
public final class ResourceTable {
	public static final String[] paths = new String[]{"/", "b.mbf", "p.mbf",};
	public static final int[] sizes = new int[]{0, 1, 1,};
	public static final String[] fileNames = new String[]{"boxal.inf", "d.png", "d0.png", "icon.png", null, "TRAD_english.loc", "TRAD_french.loc", "TRAD_german.loc", "TRAD_italian.loc", "TRAD_spanish.loc", "TRAD_portuguese.loc", "TRAD.lang",};
}
