package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import unnamed.Phonemes.Phoneme;
import unnamed.Phonemes.PhonemeData;
import unnamed.Phonemes.PhonemeGroup;
import unnamed.Phonemes.Sample;

/**
 * Reads the phoneme XML file
 */
final class PhonemeXmlParser {

	/** The lists of representative phonemes. */
	private final List<PhonemeGroup> groups = new ArrayList<PhonemeGroup>();

	/** The list of phonemes. */
	private final List<Phoneme> phonemes = new ArrayList<Phoneme>();

	/** The list of phoneme samples. */
	private final List<Sample> samples = new ArrayList<Sample>();

	public PhonemeXmlParser() {}

	/**
	 * Executes the parsing of the phoneme data.
	 * @param inputStream The inputStream holding the XML data to parse.
	 * @return The parsed phoneme data.
	 */
	public final PhonemeData parse(InputStream inputStream) {
		XmlPullParser parser = null;

		try {
			parser = XmlPullParserFactory.newInstance().newPullParser();
			// The reader uses the platform default charset.
			parser.setInput(new InputStreamReader(inputStream));
		// Do not throw on these, execution will be good as long as the
		// calls below do not error out
		} catch (XmlPullParserException e) {}

		try {
			// If creating the parser failed above, parser is still null. The call then throws and
			// is reported as malformed XML.
			readEntries(parser);
		} catch (Exception e) {
			throw new RuntimeException("Malformed xml: " + e.getMessage());
		}

		return new PhonemeData(groups, phonemes, samples);
	}

	/**
	 * Reads and parses the entries in the phoneme list.
	 * @param parser The parser to drive the operation.
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	private void readEntries(XmlPullParser parser)
			throws IOException, XmlPullParserException {
		int type = parser.getEventType();

		// Iterates through all the nodes in the file, using the last read
		// group or phoneme as the parent of the following elements
		while (type != XmlPullParser.END_DOCUMENT) {
			if (type == XmlPullParser.START_TAG) {
				String name = parser.getName();

				// The root element has no id, so it is skipped before parseId runs.
				if (name.equalsIgnoreCase("phonemes")) {
				} else {
					// Every other start tag, unknown ones included, has its id parsed first. An id
					// that is neither numeric nor base 26 fails the whole parse.
					int id = parseId(parser.getAttributeValue(null, "id"));
					String text = parser.getAttributeValue(null, "value");

					if (name.equalsIgnoreCase("pgroup")) {
						PhonemeGroup phonemeGroup = new PhonemeGroup(id, text);
						groups.add(phonemeGroup);
					} else if (name.equalsIgnoreCase("phoneme")) {
						// A phoneme belongs to the most recent group in document order. A phoneme
						// that comes before any group throws IndexOutOfBoundsException.
						int groupId = groups.get(groups.size() - 1).id;
						Phoneme phoneme = new Phoneme(id, groupId, text);
						phonemes.add(phoneme);
					} else if (name.equalsIgnoreCase("sample")) {
						// A sample's groupId holds the id of the most recent phoneme, not the id
						// of a group.
						int phonemeId = phonemes.get(phonemes.size() - 1).id;
						Sample sample = new Sample(id, phonemeId, text);
						samples.add(sample);
					}
				}
			}

			type = parser.next();
		}
	}

	/**
	 * Parses the id of a new element. Allows for IDs in the file as either
	 * numbers or strings.
	 * @param id The id from the source xml.
	 * @return The id parsed as an integer value for indexing.
	 */
	private static int parseId(String id) {
		int parsedId;

		try {
			// A null id throws NumberFormatException here, so it falls through to the base 26
			// path.
			parsedId = Integer.valueOf(id);
		} catch (NumberFormatException e) {
			// The second argument is passed through unchanged.
			parsedId = Source.parseBase26(id, 3);
		}

		return parsedId;
	}
}
