/*
 * Checks characters against a fixed separator set, and drops token positions covered by an
 * abbreviation that follows a comma or slash.
 */
package unnamed;

import java.util.List;

final class WordTokenUtils {

	static boolean isWordChar(char val) {
		return " /,-()[];!:\u00b0\"'".indexOf(val) == -1;
	}

	// removes the positions covered by an abbreviation that follows a ',' or '/'
	static int removeMatchedPositions(List<Integer> positions, String name) {
		int removed = 0;
		for (int type = 0; type < Abbreviations.entries.length; ++type) {
			String abrev = Abbreviations.entries[type];
			// Example: in "x, ab" with entry "ab", the comma at 1 and the space after it put pos
			// at 3, so positions 3 and 4 are removed and counted.
			for (int ix = 0; ix < name.length() - 2; ++ix) {
				if (",/".indexOf(name.charAt(ix)) >= 0) {
					int next = ix + 1;
					if (name.charAt(next) == ' ') {
						ix = next;
					}
					int pos = ix + 1;
					if (name.substring(pos).startsWith(abrev)) {
						for (; pos < name.length() && pos < abrev.length() + ix + 1; pos++) {
							int found = positions.indexOf(pos);
							if (found >= 0) {
								positions.remove(found);
								++removed;
							}
						}
						ix += abrev.length();
					}

				}
			}
		}
		return removed;
	}
}
