package unnamed;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Encapsulates the logic needed to parse and load the phonemes.
 */
public final class Phonemes {

	/**
	 * The listener that can listen to the loading of the Phoneme XML data.
	 */
	public interface PhonemeListener {
		void onProgress4(int progress);
		void onLoaded(PhonemeData phonemeData);
		void onError(Exception exception);
		Context getContext2();
	}

	/**
	 * Represents a general grouping of phoneme sounds.
	 */
	public static final class PhonemeGroup {
		public final int id;
		public final String name;

		public PhonemeGroup(int id, String name) {
			this.id = id;
			this.name = name;
		}
	}

	/**
	 * Encapsulates a single phoneme in the file.
	 */
	public static final class Phoneme {
		public final int id;
		public final int groupId;
		public final String text;

		public Phoneme(int id, int groupId, String text) {
			this.id = id;
			this.groupId = groupId;
			this.text = text;
		}
	}

	/**
	 * Encapsulates a single phoneme spelling represented in the file.
	 */
	public static final class Sample {
		public final int id;
		public final int groupId;
		public final String text;

		public Sample(int id, int groupId, String text) {
			this.id = id;
			this.groupId = groupId;
			this.text = text;
		}
	}

	/**
	 * Encapsulates the phoneme XML metadata.
	 */
	public static final class PhonemeData {
		public final List<PhonemeGroup> groups;
		public final List<Phoneme> phonemes;
		public final List<Sample> samples;
		public final Map<Character, List<Phoneme>> phonemesByFirstChar;

		public PhonemeData(List<PhonemeGroup> groups, List<Phoneme> phonemes,
				List<Sample> samples) {
			this.groups = groups;
			this.phonemes = phonemes;
			this.samples = samples;

			// The map is sized to the phoneme count, which is an upper bound on the number of
			// distinct first characters.
			phonemesByFirstChar = new HashMap<Character, List<Phoneme>>(
					this.phonemes.size());
			indexPhonemes();
		}

		/**
		 * Maps a phoneme to its first character in our HashMap. Longer
		 * phonemes are kept before shorter ones.
		 */
		private void indexPhonemes() {
			for (Phoneme phoneme : phonemes) {
				// An empty phoneme text makes charAt throw during indexing.
				final List<Phoneme> phonemes = phonemesByFirstChar.get(
						phoneme.text.charAt(0));

				if (phonemes != null) {
					int i = 0;
					// The list is kept in descending order of length, and equal lengths keep file
					// order. Segmenting tries the longest match first. For example, "th" is tried
					// before "t".
					while (i < phonemes.size()
							&& phonemes.get(i).text.length()
									>= phoneme.text.length()) {
						i++;
					}

					phonemes.add(i, phoneme);
				} else {
					final List<Phoneme> newPhoneme = new ArrayList<Phoneme>(1);
					newPhoneme.add(phoneme);
					phonemesByFirstChar.put(phoneme.text.charAt(0), newPhoneme);
				}
			}
		}

		/**
		 * Queries for {@link Sample samples} in the .xml.
		 */
		public final List<Sample> samplesForGroup(int groupId) {
			final List<Sample> result = new ArrayList<Sample>();

			for (int i = 0; i < samples.size(); i++) {
				final Sample sample = samples.get(i);

				// This compares against Sample.groupId, which the parser fills with a phoneme id.
				if (sample.groupId == groupId) {
					result.add(sample);
				}
			}

			return result;
		}
	}

	/**
	 * Loads the Phoneme XML file into data objects.
	 */
	public static final class LoadPhonemesTask extends BackgroundTask {

		/** The task's listener which will be notified of progress and events. */
		private final PhonemeListener listener;

		/**
		 * Creates a new <code>LoadPhonemesTask</code>
		 * @param listener The listener for the loading task
		 */
		public LoadPhonemesTask(PhonemeListener listener) {
			this.listener = listener;
		}

		/**
		 * Starts the loading process, returning the loaded data to the caller
		 * for any post processing or providing the data to an external system.
		 */
		@Override
		public final Object doInBackground(Object ... params) {
			return loadData();
		}

		/**
		 * Passes the progress updates back to the caller.
		 */
		@Override
		public final void onProgressUpdate(Object[] progress) {
			// The cast only works because loadData reports an Integer[].
			final Integer[] values = (Integer[]) progress;
			super.onProgressUpdate(values);
			listener.onProgress4(values[0]);
		}

		 /**
		  * Passes the results of the loading back to the caller.
		  */
		@Override
		public final void onPostExecute(Object result) {
			final PhonemeData data = (PhonemeData) result;
			super.onPostExecute(data);
			listener.onLoaded(data);
		}

		/**
		 * Propagates the exception to the listener.
		 */
		@Override
		public final void onError(Exception ex) {
			super.onError(ex);

			if (listener != null) {
				listener.onError(ex);
			} else {
				ex.printStackTrace();
			}
		}

		/**
		 * Loads the Phoneme XML data from the .xml.
		 */
		private PhonemeData loadData() {
			final PhonemeXmlParser parser;
			final InputStream is;
			final AssetManager assets;

			try {
				// A null listener throws a NullPointerException here, even though onError allows
				// one.
				assets = listener.getContext2().getAssets();
				is = assets.open("Phonemes.xml");
			} catch (IOException e) {
				throw new RuntimeException(e);
			}

			parser = new PhonemeXmlParser();
			publishProgress(new Integer[] {10});
			// When parsing throws, the close below is skipped.
			final PhonemeData data = parser.parse(is);

			// Release the stream
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException ignore) {}

			publishProgress(new Integer[] {100});
			return data;
		}
	}

	/**
	 * Segments Pronunciation strings into label strings and phoneme sounds.
	 * @param phonemeData The loaded phoneme xml data providing the relationships
	 * between the letters and their sounds.
	 * @param pronunciation The string containing pronunciation data.
	 * @return A list of phonemes which correspond to the string of letters. For
	 * letters which are not found a phoneme with the id -1 holding the single
	 * letter is added.
	 */
	public static List<Phoneme> segment(PhonemeData phonemeData,
			String pronunciation) {
		// Preallocate the return list
		final List<Phoneme> result = new ArrayList<Phoneme>(
				pronunciation.length());
		int prnPos = 0;

		// Iterate through the pronunciation string letter by letter
		for (int i = 0; i < pronunciation.length(); i = prnPos) {
			final char character = pronunciation.charAt(i);
			final List<Phoneme> phonemes = phonemeData.phonemesByFirstChar.get(
					character);
			boolean found = false;

			if (phonemes != null) {
				for (final Phoneme phoneme : phonemes) {
					final int end = i + phoneme.text.length();
					// Matching ignores case, but the map lookup uses the exact character. An
					// uppercase letter whose lowercase is the key does not match.
					if (end <= pronunciation.length()
							&& phoneme.text.equalsIgnoreCase(
									pronunciation.substring(i, end))) {
						found = true;
						prnPos = end;
						result.add(phoneme);
						break;
					}
				}
			}

			if (!found) {
				// prnPos equals i here, so this takes exactly one character and moves forward by
				// one. For example, "x" with no entry becomes a phoneme with id -1.
				result.add(new Phoneme(-1, -1,
						pronunciation.substring(prnPos, ++prnPos)));
			}
		}

		return result;
	}
}
