/*
 * Holds a dotted version number as an int array plus optional dash-separated variant labels, and
 * orders versions component by component. Text goes through setVersion(String), which fills
 * versions, keeps the text of non-integer components in versionsDisplay so toString can print them
 * back, and splits off trailing variants; the other constructors fill the arrays directly.
 * getVersion answers -1 for any missing depth, and both isNull and compareTo rely on that. equals
 * delegates to compareTo, so variants take no part in equality.
 */
package com.solsadex.basic.misc;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class Version {

	/**
	 * Numeric value of each dot-separated component; null until set, and cleared when the first
	 * component of a text version is not an integer.
	 */
	private int[] versions;
	/**
	 * Original text of components that were not integers, at the same index as in versions; the
	 * other entries stay null.
	 */
	private String[] versionsDisplay;

	/**
	 * Maps a non-numeric version component to a number, reading it as a base-123 number.
	 */
	private static int tranformLetterToNumber(String text){
		int val = 0 ;
		for (int i=0;i<text.length();i++){
			char c = text.charAt(text.length()-1-i);
			int charUsedNumber = 123;
			// Characters are read from the last one, so the rightmost has weight 1: for "ab", 'b'
			// (98) times 1 plus 'a' (97) times 123 gives 12029.
			val += c * (int) Math.pow(charUsedNumber, i);
		}

		return val;
	}

	/**
	 * Labels after the last numeric component, stored by setVersion(String) without their leading
	 * dash.
	 */
	private String[] variants = null;

	private static int countDelimiters(String s, char delimiter) {
		int nb = 0;
		for (int i = 0; i < s.length(); i++) {
			if (delimiter == s.charAt(i)) {
				nb++;
			}
		}
		return nb;
	}


	public Version() {
	}

	public Version(String version) {
		setVersion(version);
	}

	public Version(String majorVersion, String minorVersionAndVariant) {
		setVersion(majorVersion, minorVersionAndVariant);
	}

	public Version(int majorVersion, int minorVersion) {
		setVersion(majorVersion, minorVersion);
	}

	public Version(int majorVersion) {
		this.versions = new int[] { majorVersion };
	}

	/**
	 * Keeps the caller's array itself, so later changes to that array change this version.
	 */
	public Version(int[] versions) {
		this.versions = versions;
	}

	public Version(int[] versions, String[] variants) {
		this.versions = versions;
		this.variants = variants;
	}

	/**
	 * True when there is no component at all, since getVersion answers -1 for depth 0 then.
	 */
	public boolean isNull() {
		return getMajorVersion() == -1;
	}

	protected final void setVersion(String version) {
		// A null argument leaves every field as it was.
		if (version == null)
			return;
		try {
			String ver = StringUtil.replace(version, '_', "");
			int lim = ver.indexOf('.');
			int nbPoints = countDelimiters(ver, '.');
			// One slot per dot plus one: "1.2.3-rc" has two dots and so three components.
			versions = new int[nbPoints + 1];
			versionsDisplay = new String[nbPoints + 1];

			// With no dot the whole text is parsed, so a dash there, as in "2-rc", makes parseInt
			// throw and the outer catch clears versions and variants.
			versions[0] = Integer.parseInt(lim < 0 ? ver : ver.substring(0, lim));
			for (int depth = 1; depth <= nbPoints; depth++) {
				int nextPoint = ver.indexOf('.', lim + 1);
				// Only the last component can end at a dash; in "1.2.3-rc" the third component
				// runs from index 4 to the dash at index 5.
				if (nextPoint < 0) {
					int variant = ver.indexOf('-', lim + 1);
					if (variant >= 0)
						nextPoint = variant;
					else
						nextPoint = ver.length();
				}

				try {
					versions[depth] = Integer.parseInt(ver.substring(lim + 1, nextPoint));
				} catch (NumberFormatException e){
					versionsDisplay[depth] = ver.substring(lim + 1, nextPoint);
					versions[depth] = tranformLetterToNumber(ver.substring(lim + 1, nextPoint));
				}

				lim = nextPoint;
			}

			// lim is -1 when there was no dot and equals the text length when nothing follows the
			// last component; in both cases no variants are read and the variants field keeps its
			// earlier value.
			if (lim <= 0 || lim >= ver.length())
				return;
			// For "1.2.3-beta-rc" lim is 5 and "-beta-rc" holds two dashes, giving the variants
			// "beta" and "rc".
			int nbVariants = countDelimiters(ver.substring(lim), '-');
			variants = new String[nbVariants];
			for (int depth = 0; depth < nbVariants; depth++) {
				int nextVariant = ver.indexOf('-', lim + 1);
				if (nextVariant < 0)
					nextVariant = ver.length();
				variants[depth] = ver.substring(lim + 1, nextVariant);
				lim = nextVariant;
			}
		} catch (NumberFormatException e) {
			versions = null;
			variants = null;
		}
	}

	protected final void setVersion(String majorVersion, String minorVersionAndVariant) {
		try {
			int majorV = Integer.parseInt(majorVersion);
			String minorVersion = minorVersionAndVariant;
			String variant = null;
			// Splits leading digits from the rest: "3beta" gives minor "3" and variant "beta",
			// while "3-rc" keeps the dash in "-rc". Digits alone do not match, since group two
			// needs a non-digit, and are then parsed whole.
			Pattern p = Pattern.compile("(\\d*)(\\D.*)");
			Matcher m = p.matcher(minorVersionAndVariant);
			if (m.matches()) {
				minorVersion = m.group(1);
				variant = m.group(2);
			}
			// An empty digit group, as for "beta", makes parseInt throw; the empty catch then
			// leaves every field untouched.
			int minorV = Integer.parseInt(minorVersion);
			versions = new int[] { majorV, minorV };
			if (variant != null)
				variants = new String[] { variant };
		} catch (NumberFormatException e) {
		}
	}

	protected final void setVersion(int majorVersion, int minorVersion) {
		versions = new int[] { majorVersion, minorVersion };
	}

	public int getMajorVersion() {
		return getVersion(0);
	}

	public int getVersion(int depth) {
		return versions != null && versions.length > depth ? versions[depth] : -1;
	}

	public String[] getVariants() {
		return variants;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof Version) {
			return compareTo(obj) == 0;
		}
		return false;
	}

	@Override
	public int hashCode() {
		int hash = 3;
		hash = 53 * hash + Arrays.hashCode(this.versions);
		return hash;
	}

	public int compareTo(Object o) {
		Version v = (Version) o;
		// Walks to the longer length; a missing component counts as -1, so 1.2 sorts before 1.2.0.
		// A non-Version argument fails at the cast above with ClassCastException.
		int max = versionsLength() > v.versionsLength() ? versionsLength() : v.versionsLength();
		for (int i = 0; i < max; i++) {
			int thisVal = getVersion(i);
			int anotherVal = v.getVersion(i);
			int compare = thisVal < anotherVal ? -1 : thisVal == anotherVal ? 0 : 1;
			if (compare != 0)
				return compare;
		}
		return 0;
	}

	private int versionsLength() {
		return versions != null ? versions.length : 0;
	}

	@Override
	public String toString() {
		if (versions != null) {
			StringBuilder buff = new StringBuilder();
			for (int i = 0; i < versions.length; i++) {
				if (i > 0)
					buff.append('.');

				// A component read from non-integer text prints as that text, not as its computed
				// number.
				if (versionsDisplay != null && versionsDisplay.length > i && versionsDisplay[i] != null){
					buff.append(versionsDisplay[i]);
				} else {
					buff.append(versions[i]);
				}
			}
			if (variants != null) {
				// Each variant follows a dash, so 1.2 with variants beta and rc prints as
				// 1.2-beta-rc.
				buff.append(Arrays.stream(variants).map(variant -> "-".concat(variant)).collect(Collectors.joining()));
			}
			return buff.toString();
		} else
			return "null";
	}
}
