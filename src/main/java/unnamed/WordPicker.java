/*
 * Chooses a word to show from database candidates, favoring the words used least often.
 * WeightedPicker keeps keys sorted in a list, each packing a word id in the low 32 bits and a use
 * count in the high 32 bits, together with an id-to-position index. pick narrows the candidates to
 * those with the lowest count, picks one at random and raises its count. PickWordTask reads the
 * language and difficulty from preferences, loads candidates from WordDatabase in the background,
 * runs the picker and passes the result to a weakly held callback.
 */
package unnamed;

import android.content.Context;
import android.util.Pair;
import android.util.SparseIntArray;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public final class WordPicker {
    public interface PickerCallback {
        Context getContext();
        void onEmpty();
        void onPicked(WordGroup wg, int level);
    }

    public static final class WeightedPicker {
        public WeightedPicker(String packedData) {
            parseKeys(packedData);
            // Sorting by the whole key orders keys by count first, then by id.
            Collections.sort(keys);
            indexMap = new SparseIntArray(keys.size());
            rebuildIndex();
        }

        private void parseKeys(String packedData) {
            keys.clear();
            if (packedData == null || packedData.isEmpty()) {
                return;
            }

            // Each piece runs from i_start up to the next ';'. For example, "5;4294967298" yields
            // keys 5 (id 5, count 0) and 4294967298 (id 2, count 1); empty pieces are skipped.
            for (int i_start = 0, i_semi; i_start >= 0; i_start = i_semi + 1) {
                i_semi = packedData.indexOf(';', i_start + 1);
                String numberStr =
                        packedData.substring(i_start, (i_semi > 0 ? i_semi : packedData.length()));
                if (numberStr.length() > 0) {
                    keys.add(Long.parseLong(numberStr));
                }
                if (i_semi < 0) {
                    break;
                }
            }
        }

        private void rebuildIndex() {
            indexMap.clear();
            for (int i = 0; i < keys.size(); ++i) {
                // Maps each word id, taken from the low 32 bits, to its list position. It must be
                // rebuilt whenever keys are added or reordered.
                indexMap.put((int) (keys.get(i) & 0xFFFFFFFFL), i);
            }
        }

        /**
         * An unseen word gets a key with count 1, and a known word has its count raised by one.
         * Because the count sits in the high bits, the key can move, so the list is sorted again
         * and the index rebuilt. The full sort sets the final order whatever position the insert
         * used.
         */
        private void recordUse(int wordId) {
            int index = indexMap.get(wordId, -1);
            if (index < 0) {
                long newKey = packKey(wordId, 1);
                int insertionIndex = 0;
                for (int i = 0; i < keys.size(); ++i) {
                    if (newKey < keys.get(i)) {
                        insertionIndex = i;
                        break;
                    }
                }
                keys.add(insertionIndex, newKey);
            } else {
                int newCount = extractCount(keys.get(index)) + 1;
                keys.set(index, packKey(wordId, newCount));
            }
            Collections.sort(keys);
            rebuildIndex();
        }

        /**
         * Returns null for no candidates. With counts A=2, B=1 and C=1, min is 1, so B or C is
         * picked.
         */
        public Pair<WordGroup, Integer> pick(List<Pair<WordGroup, Integer>> candidates) {
            if (candidates == null || candidates.size() == 0) {
                return null;
            }
            List<Integer> filteredCandidates = new ArrayList<>(candidates.size());
            int min = Integer.MAX_VALUE;
            if (keys.size() > 0) {
                for (int i = 0; i < candidates.size(); i++) {
                    int candidateId = candidates.get(i).first.id;
                    int index = indexMap.get(candidateId, -1);
                    if (index < 0) {
                        // A candidate with no key has count 0, which no other count can beat, so
                        // the scan stops.
                        min = 0;
                        break;
                    }
                    int count = extractCount(keys.get(index));
                    if (count < min) {
                        min = count;
                    }
                }
            } else {
                // With no history, every candidate counts as 0 and all of them qualify.
                min = 0;
            }
            for (int i = 0; i < candidates.size(); i++) {
                int candidateId = candidates.get(i).first.id;
                int index = indexMap.get(candidateId, -1);
                int count = (index >= 0 ? extractCount(keys.get(index)) : 0);
                if (count <= min) {
                    filteredCandidates.add(i);
                }
            }

            // Seeded from the clock on each call.
            Random random = new Random(System.currentTimeMillis());
            Pair<WordGroup, Integer> pickedWord = candidates.get(
                filteredCandidates.size() > 0
                        ? filteredCandidates.get(random.nextInt(filteredCandidates.size()))
                        : random.nextInt(candidates.size())
            );
            // The use is recorded only in this picker's keys.
            recordUse(pickedWord.first.id);
            return pickedWord;
        }

        private static int extractCount(long key) {
            return (int) ((key >> 32) & 0xFFFFFFFFL);
        }

        /**
         * For example, packKey(2, 1) gives 4294967298, and extractCount returns 1 from it.
         */
        private static long packKey(int wordId, int count) {
            return wordId | ((long)count << 32);
        }

        final public List<Long> keys = new ArrayList<>();
        final SparseIntArray indexMap;

        @Override
        public String toString() {
            StringBuilder str = new StringBuilder("{");
            for (long k : keys) {
                str.append('[').append((int)(k & 0xFFFFFFFFL)).append(',')
                        .append(extractCount(k)).append("],");
            }
            if (str.length() > 1) {
                str.replace(str.length()-1, str.length(), "}");
            } else {
                str.append("}");
            }
            return str.toString();
        }
    }

    public static final class PickWordTask extends BackgroundTask<WeightedPicker, Integer,
            Pair<WordGroup, Integer>> {
        public PickWordTask(PickerCallback callback) {
            this.callbackRef = new WeakReference<>(callback);
        }

        @Override
        public Pair<WordGroup, Integer> doInBackground(WeightedPicker ... pickers) {
            String userLangCode = AppGlobal.getInstance().preferences.getLangCode();
            int level = AppGlobal.getInstance().preferences.getDifficulty();

            if (userLangCode == null || userLangCode.isEmpty()) {
                throw new RuntimeException("Invalid user langcode");
            }

            WordDatabase db = WordDatabase.getInstance(callbackRef.get().getContext());
            db.acquire();
            Pair<WordGroup, Integer> pickedWord;
            try {
            List<Pair<WordGroup, Integer>> selectedWords
                    = db.getNotifications(userLangCode, "uk", level);
            publishProgress(50);

            // The database is released on every path, this early return included.
            if (selectedWords.size() == 0) {
                return null;
            }

            pickedWord = pickers[0].pick(selectedWords);
            } finally {
                db.release();
            }
            // Reached only when a word was picked.
            publishProgress(100);
            return pickedWord;
        }

        @Override
        public void onPostExecute(Pair<WordGroup, Integer> word) {
            super.onPostExecute(word);
            if (callbackRef.get() == null || word == null) {
                return;
            }
            callbackRef.get().onPicked(word.first, word.second);
        }

        @Override
        public void onProgressUpdate(Integer ... values) {
            super.onProgressUpdate(values);
        }

        @Override
        public void onError(Exception ex) {
            super.onError(ex);
            if (callbackRef.get() != null) {
                callbackRef.get().onEmpty();
            }
        }

        private final WeakReference<PickerCallback> callbackRef;
    }
}
